/*
 * Lets the user type or pick a phone number, stores it as a dated track and starts a number search
 * for it, while listing earlier tracks. onViewCreated binds the views and creates a CallLogAdapter
 * that calls back into this fragment. It then asks TrackHistoryManager for the tracks in reversed
 * order. This fragment is passed as the ResultListener to each manager call shown, and
 * onResultsLoaded refills the adapter and toggles the empty views. The track button, the keyboard
 * action and onNumberSelected all go through trackNumber, which needs the views from onViewCreated
 * to be bound first.
 */
package app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.EditorIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ThemeIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.recordings.BaseFragment;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.dashboardnew.db.TrackHistory;
import com.app.dashboardnew.db.TrackHistoryManager;
import com.calldorado.Calldorado;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;

import engine.app.analytics.AnalyticsKt;

import app.recording.callback.ResultListener;

import app.recordings.list.CallLogAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NumberTrackFragment extends BaseFragment implements ResultListener {

	private TextView trackButton;
	private EditText numberInput;
	private ImageButton clearButton;

	/**
	 * Created in onViewCreated with this fragment as its ResultListener, and given each list that
	 * arrives in onResultsLoaded.
	 */
	private CallLogAdapter adapter;
	private TextView emptyTitle;
	private TextView emptyMessage;
	/**
	 * Visible only while there are tracks; clicking it opens the clear-all dialog wired in
	 * onViewCreated.
	 */
	private RelativeLayout emptyLayout;
	private ListView listView;

	/**
	 * Confirming clears all tracks. The empty list comes back to this fragment through
	 * onResultsLoaded.
	 */
	private void showClearDialog() {
		// getActivity() is dereferenced directly, so this must run while the fragment is attached.
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(),
				ThemeIds.alertDialog);
		adb.setTitle(getActivity().getResources().getString(
				StringIds.clearDialogTitle));
		adb.setTitle(getActivity().getResources().getString(
				StringIds.clearDialogHeading));

		adb.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrackHistoryManager.getInstance().clearTracks(
								getActivity(), NumberTrackFragment.this);
						dialog.cancel();
					}
				});

		adb.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		adb.create().show();
	}

	/**
	 * Rejects only a zero-length string, putting the invalid-number error on the input;
	 * trackNumber trims and checks for empty first, so whitespace-only input stops there instead.
	 */
	private boolean validateNumber(String number) {
		if (number.length() < 1) {
			numberInput.setError(getString(StringIds.invalidNumber));
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Stores the section number in the arguments bundle under "section_number", which the
	 * framework keeps when it recreates the fragment.
	 */
	public static NumberTrackFragment newInstance(int sectionNumber) {
		NumberTrackFragment fragment = new NumberTrackFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a TrackHistory stamped with the current moment, with the date as day-month-year
	 * joined by dashes and the time as 24-hour hours:minutes:seconds, both in the default locale.
	 * It then hands the record to the manager with this fragment as the listener.
	 */
	private void saveTrackedNumber(String number) {
		TrackHistory trackHistory = new TrackHistory();
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",
				Locale.getDefault());
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss",
				Locale.getDefault());

		String dateToStr = simpleDateFormat.format(date);
		String timeToStr = simpleTimeFormat.format(date);
		trackHistory.setContactNumber(number);
		trackHistory.setCreatedDate(dateToStr);
		trackHistory.setCreatedTime(timeToStr);
		TrackHistoryManager.getInstance().insertTrack(getActivity(),
				trackHistory, NumberTrackFragment.this);

	}

	/**
	 * Empty trimmed input shows the empty-number error, focuses the field and stops. Otherwise it
	 * clears the error, calls refreshData, saves the track and starts the search. It empties the
	 * field at once, before any search callback arrives.
	 */
	private void trackNumber() {
		String mobileNumber = numberInput.getText().toString().trim();

		if (TextUtils.isEmpty(mobileNumber)) {
			numberInput.setError(getString(StringIds.emptyNumber));
			numberInput.requestFocus();
			return;
		}

		if (!validateNumber(mobileNumber)) {
			numberInput.requestFocus();
			return;
		}

		numberInput.setError(null);

		// Single-element array so the anonymous listener can change a flag captured from this
		// local, which Java requires to be effectively final; it turns true once onSearchSent
		// runs.
		final boolean[] isOnSearchSent = {false};

		refreshData();

		Log.d("LocationFragmentNew", "Test trackNumber getActivity: " + getActivity());

		// The two branches differ only in the dialog's context cast and in this branch's extra
		// timed hideLoader.
		if (getActivity() instanceof ShowFragmentToolsActivity) {

			Log.d("LocationFragmentNew", "Test trackNumber  01 getActivity: " +
					"" + getActivity() + ","+mobileNumber);
			saveTrackedNumber(mobileNumber);
			// Success and failure both hide the loader; the failure dialog needs a live activity.
			Calldorado.search(getActivity(),
					new CDOPhoneNumber(mobileNumber), new CDOSearchProcessListener() {
						@Override
						public void u(String phoneNumber) {

						}

						@Override
						public void onSearchSuccess(boolean searchStartFailed) {
							Log.d("LocationFragment", "Test onSearchSuccess.."+isOnSearchSent[0]);
							hideLoader();
						}

						@Override
						public void onSearchFailed(String phoneNumber) {
							Log.d("LocationFragment", "Test onSearchFailed"+isOnSearchSent[0]);
							hideLoader();
							// The dialog appears only if onSearchSent has not run before onSearchFailed; onSearchSent sets this flag.
							if (!isOnSearchSent[0]) {
								hideLoader();
								AlertDialog.Builder adb = new AlertDialog.Builder((ShowFragmentToolsActivity) getActivity());

								// requireActivity throws IllegalStateException if the fragment has
								// detached by the time this callback runs.
								adb.setMessage(requireActivity().getResources().getString(
										StringIds.searchFailed));

								adb.setPositiveButton(
										"Dismiss",
										(dialog, which) -> dialog.cancel());
								adb.create().show();
							} else {
								hideLoader();
							}
						}

						@Override
						public void onSearchSent() {
							isOnSearchSent[0] = true;
							Log.d("LocationFragment", "Test onSearchSent..true");
						}
					});
			// Posted on the main thread, this hides the loader three seconds after the search
			// starts, even if no search callback has come.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					hideLoader();
				}
			}, 3000);
		} else {

			Log.d("LocationFragmentNew", "Test trackNumber  01 getActivity: " +
					"" + getActivity() + ","+mobileNumber);
			saveTrackedNumber(mobileNumber);
			// Same save, search and callbacks as the branch above, with the dialog built on
			// getActivity() and no timed hideLoader.
			Calldorado.search(getActivity(),
					new CDOPhoneNumber(mobileNumber), new CDOSearchProcessListener() {
						@Override
						public void u(String phoneNumber) {

						}

						@Override
						public void onSearchSuccess(boolean searchStartFailed) {
							Log.d("LocationFragment", "Test onSearchSuccess.."+isOnSearchSent[0]);
							hideLoader();
						}

						@Override
						public void onSearchFailed(String phoneNumber) {
							Log.d("LocationFragment", "Test onSearchFailed"+isOnSearchSent[0]);
							hideLoader();
							if (!isOnSearchSent[0]) {
								hideLoader();
								AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

								adb.setMessage(requireActivity().getResources().getString(
										StringIds.searchFailed));

								adb.setPositiveButton(
										"Dismiss",
										(dialog, which) -> dialog.cancel());
								adb.create().show();
							} else {
								hideLoader();
							}
						}

						@Override
						public void onSearchSent() {
							isOnSearchSent[0] = true;
							Log.d("LocationFragment", "Test onSearchSent..true");
						}
					});
		}
		// Runs right after the search is started, not after its result, so the field is already
		// empty while the search is pending.
		numberInput.setText(null);
	}

	/**
	 * Puts the chosen number into the field and tracks it at once, so it passes the same empty and
	 * length checks as a typed number.
	 */
	@Override
	public void onNumberSelected(String number) {
		numberInput.setText("" + number);
		trackNumber();
	}

	/**
	 * A non-empty list hides both empty texts and shows emptyLayout, the clear-all trigger; an
	 * empty list does the reverse. Both paths pass the list to the adapter.
	 */
	@Override
	public void onResultsLoaded(List<TrackHistory> trackHistoryList) {
		Log.d("TAG", "getAllList: " + trackHistoryList.size());

		if (trackHistoryList != null && trackHistoryList.size() > 0) {
			adapter.setItems(trackHistoryList);
			emptyTitle.setVisibility(View.GONE);
			emptyMessage.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			adapter.setItems(trackHistoryList);
			emptyTitle.setVisibility(View.VISIBLE);
			emptyMessage.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only on request code 100 with RESULT_OK and a "number" extra. The value fills the
	 * input, and setSelection puts the cursor after its last character, so after "12345" the
	 * cursor is at index 5. It does not start tracking.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.hasExtra("number")) {
					String result = data.getStringExtra("number");
					numberInput.setText(result);
					numberInput.setSelection(result.length());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.numberTrack, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragmentNumberTrack, container, false);
	}

	/**
	 * The refresh item calls refreshHost and consumes the event; any other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == ViewIds.actionRefresh) {
			refreshHost();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the loader whenever the fragment pauses, so a search that is still pending cannot
	 * leave it on screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideLoader();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		numberInput = view.findViewById(ViewIds.numberInput);

		// The layout's custom track action and the keyboard search action both start tracking and
		// consume the event by returning true; other actions return false and keep default
		// handling.
		numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorIds.trackAction)
						|| (actionId == EditorInfo.IME_ACTION_SEARCH)) {
					trackNumber();
					return true;
				}
				return false;
			}
		});

		emptyMessage = view.findViewById(ViewIds.emptyText);
		emptyTitle = view.findViewById(ViewIds.emptyText);
		emptyLayout = view.findViewById(ViewIds.emptyLayout);
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});

		listView = view.findViewById(ViewIds.listView);
		adapter = new CallLogAdapter(getActivity(), this);
		listView.setAdapter(adapter);
		// This request passes the fragment as listener, and onResultsLoaded uses the adapter, so
		// the adapter is created before the request.
		TrackHistoryManager.getInstance().loadTracksReversed(
				getActivity(), NumberTrackFragment.this);

		trackButton = view.findViewById(ViewIds.trackButton);
		trackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs an analytics event for the button press before tracking.
				AnalyticsKt.logEventWithValue(getContext(),"MobileNumberTrack","CLick_on_Mobile_number_Track_Button");
				trackNumber();
			}
		});

		// Sets a solid background colour only on API 19 and below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			trackButton.setBackgroundColor(ContextCompat.getColor(trackButton
					.getContext(), ColorRes.trackButtonBackground));
		}
		clearButton = view.findViewById(ViewIds.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noop();
			}
		});
		LinearLayout adContainer = view.findViewById(ViewIds.adContainer);
	}

	private void noop() {
		// noop
	}
}
