/*
 * Presents the call-recorder settings screen and keeps each control in step with a key in Prefs.
 * onViewCreated finds the views and restores each control from its saved value, mostly while its
 * listener is detached. It then attaches this fragment as the listener, so later user changes are
 * written back by onCheckedChanged, onItemSelected, onStopTrackingTouch or onChoiceSelected. A new
 * recordings folder arrives as a local ACTION_SELECT_PATH broadcast registered in onCreate; the
 * receiver saves it, refreshes the hidden-folder state and hands the old and new folders to
 * moveRecordings. moveRecordings fills mRecordings, sizes progressDialog through showMoveProgress
 * and moves the files on a background AsyncTask that advances and then dismisses that dialog.
 */
package com.app.autocallrecorder.recordings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.autocallrecorder.enums.HomeMenuItem;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;

import engine.app.ads.utils.AdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the single listener for every switch and radio button, the recording-source spinner and
 * the duration seek bar; the switch, radio and spinner callbacks tell controls apart by comparing
 * view ids with the bound fields.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Entries found in the old recordings folder by moveRecordings. The same list sizes the
     * progress dialog and is iterated on the background thread, and it is cleared at the start of
     * every move.
     */
    private List<File> mRecordings = new ArrayList<>();
    /**
     * Created by showMoveProgress only when there is something to move, incremented once per file
     * by the move task and dismissed in its onPostExecute; it stays null until the first move.
     */
    private ProgressDialog progressDialog;
    private View rootView;
    private View legacyView, premiumView;

    // Receives the folder picked in SelectFolderActivity and moves the recordings there
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers this on the main thread while the fragment is between
        // onCreate and onDestroy. mRecordingPath is null until onViewCreated, so a broadcast that
        // arrives earlier is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra("path");
            if (mRecordingPath != null) {
                File file = new File(path);
                // A folder the app cannot write to is rejected with a message, and neither the
                // label nor the saved path changes, so the recordings stay where they are.
                if (file.canWrite()) {
                    mRecordingPath.setText(path);
                    final String lastPath = AppUtils.getRecordingDir(getContext()).getPath();

                    // Read lastPath, the old recordings folder, before this write and the switch
                    // change below. moveRecordings needs it as its source, and reading it
                    // afterwards would give the new path or the other folder name.
                    Prefs.putString(getContext(), "PREF_RECORDING_PATH", path);
                    // If the new folder is hidden and the hide switch was on, this unchecks the
                    // switch while its listener is attached. onCheckedChanged then runs first,
                    // stores false for PREF_SHOW_SOUND_FILE and renames Recordings to .Recordings
                    // under the new path, and moveRecordings then reads that false value.
                    updateHiddenState(file, true);

                    // The move starts only after the new path is stored. With lastPath /a and path
                    // /b, the entries listed directly in /a end up in a Recordings folder under
                    // /b.
                    moveRecordings(lastPath, path);

                } else {
                    AppUtils.showMessage(mRecordingPath, getResources().getString(R.string.select_folder_warning));
                }
            }
        }
    };
    private TextView mRecordingPath, mDurationPreference, mContactRecorderText,
            mHiddenFolderWarning, mSelectedText, mIgnoredText;
    private CompoundButton mNotificationsPreference, mPasswordPreference,
            mRecordCallsPreference,
            mNoCallDurationPreference, mIncomingPreference,
            mAutoCallOutgoingPreference, mHideRecordingsPreference, mIncreaseAudioVolumePreference;
    private Button mAudioFormatPreference, mDeletePreference;
    private RadioButton mContactsAllRadio, mContactsSelectedRadio,
            mContactsIgnoredRadio;
    private RelativeLayout mRecordingsPathLayout;
    private Spinner mRecordingSource;
    Button backupButton;
    private LinearLayout mSelectedLayout, mIgnoredLayout;
    private SeekBar mDurationSeekbar;
    private Button passwordButton;
    private Button extraButton;
    CardView backupCard;

    LinearLayout adContainer;


    /**
     * Static, so all instances share it: whichever instance resumes next after it is set reloads
     * the contact count texts and clears it, and any other instance keeps its old text.
     */
    public static boolean isNeedRefreshContacts = false;

    /**
     * The section number is read back in onViewCreated, where only section 0 calls loadAds; a
     * fragment created without this factory has no arguments and skips loadAds.
     */
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAudioFormatDialog(View view) {
        showChoiceDialog((Button) view, "Select Audio Format", R.array.formats_array);
    }

    private void showDeleteDelayDialog(View view) {
        showChoiceDialog((Button) view, getString(R.string.delete_title), R.array.delete_delays);
    }

    /**
     * The index serves as both the chosen row and the saved value. For example, picking row 2 in
     * the format dialog sets tag 2, text formats_array[2] and PREF_AUDIO_FORMAT 2, and the next
     * dialog preselects row 2.
     */
    private void onChoiceSelected(Button button,String[] options, DialogInterface dialog, int which) {
        // Single-choice lists in AlertDialog stay open after a tap, so the dialog is closed here
        // before the choice is applied.
        dialog.cancel();
        button.setTag(which);
        button.setText(options[which]);
        if(button.getId() == mDeletePreference.getId()){
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE",which);
        }else if(button.getId() == mAudioFormatPreference.getId()){
            Prefs.putInt(getContext(), "PREF_AUDIO_FORMAT",which);
        }
    }

    /**
     * Builds a single-choice list from a string array and preselects the button's tag.
     * onViewCreated set that tag from the saved pref before any click could arrive, and it must
     * hold an Integer because the cast unboxes it.
     */
    private void showChoiceDialog(Button button, String title, int arrayRes) {
        int index = (Integer) button.getTag();
        FragmentActivity activity = getActivity();
        String[] items = getResources().getStringArray(arrayRes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.simple_list_item_1, items);
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(adapter, index, (dialog, which) -> onChoiceSelected(button, items, dialog, which))
                .setView(getBottomView()).create().show();
    }


    /**
     * Collects the entries directly inside from. If there are any, it shows a progress dialog
     * sized to their count and moves them on the thread pool into the folder under to. When from
     * is missing, is not a directory or is empty, it returns without showing a dialog.
     */
    private void moveRecordings(String from, String to) {
        mRecordings.clear();
        boolean status = !Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
        // from is the old recordings folder itself. The folder name under the new path follows
        // PREF_SHOW_SOUND_FILE: false gives ".Recordings", true gives "Recordings".
        final String folder = (status ? "." : "") + "Recordings";
        // listFiles returns null for a missing path or a non-directory. Arrays.asList then throws,
        // the exception is caught and the list stays empty, so the size check below ends the move.
        try {
            mRecordings.addAll(Arrays.asList(new File(from).listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRecordings.size() <= 0) {
            return;
        }
        // Shown before the task starts, so its max equals mRecordings.size() and each
        // publishProgress step advances the bar by one.
        showMoveProgress(to);
        // The task reads mRecordings on a worker thread and only touches progressDialog from
        // onProgressUpdate and onPostExecute, which run on the main thread.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                int i = 0;
                if (mRecordings.size() > 0) {
                    String to = strings[0];
                    File folder = new File(to);
                    // Creates the target and any missing parents; if it already exists, the moved
                    // files are added beside what is already there.
                    folder.mkdirs();
                    for (File r : mRecordings) {
                        // Each file keeps its name and lands directly in the target folder.
                        // renameTo fails, for example, across filesystems, and that is when the
                        // copy below runs.
                        File n = new File(to + File.separator + r.getName());
                        if (!r.renameTo(n)) {
                            // rename failed, copy the file instead
                            AppUtils.copyFile(r, n);
                        }
                        i++;
                        // Counts the files handled, whether renamed or copied; onProgressUpdate
                        // ignores the value and adds one per call.
                        publishProgress(i);
                        try {
                            // Adds 10 ms per file, so moving 300 files takes at least three
                            // seconds.
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // progressDialog was set by showMoveProgress before the task started; any
                // exception from dismiss is swallowed.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                // showMoveProgress creates the dialog before the task is launched, because both
                // run only when mRecordings is non-empty.
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, to + File.separator + folder);

    }


    /**
     * Opens the tools host on its backup screen. The backup card and the backup button both pass
     * false for the NOTI extra.
     */
    private void openBackup(boolean fromNotifictaion) {
        Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
        intent.putExtra("type", HomeMenuItem.BACKUP.name());
        intent.putExtra("NOTI",fromNotifictaion);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_settings, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        passwordButton = view.findViewById(R.id.password_button);
        extraButton = view.findViewById(R.id.extra_button);
        backupButton = view.findViewById(R.id.backup);
        backupCard = view.findViewById(R.id.card_view);
        legacyView = view.findViewById(R.id.legacy_view);
        premiumView = view.findViewById(R.id.premium_view);
        // Shown only when isAdFree() is true; otherwise the premium view keeps the visibility set
        // in the layout.
        if (isAdFree()) {
            premiumView.setVisibility(View.VISIBLE);
        }

        // Hidden on API 20 and above, so legacyView appears only on KitKat and earlier.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            legacyView.setVisibility(View.GONE);
        }
        rootView = view;
        Button preferenceButton = view.findViewById(R.id.preference_list_fragment);

        mNotificationsPreference = view.findViewById(R.id.switch_notifications);
        mPasswordPreference = view.findViewById(R.id.switch_password);
        mRecordCallsPreference = view.findViewById(R.id.switch_calls);
        mNoCallDurationPreference = view.findViewById(R.id.switch_call_duration);
        mIncomingPreference = view.findViewById(R.id.switch_blok_incoming);
        mAutoCallOutgoingPreference = view.findViewById(R.id.switch_auto_out);
        mHideRecordingsPreference = view.findViewById(R.id.switch_hide_recordings);
        mIncreaseAudioVolumePreference = view.findViewById(R.id.switch_audio_volume);
        mRecordingSource = view.findViewById(R.id.spinner_recording_src);
        mAudioFormatPreference = view.findViewById(R.id.button_audio_format);
        mDeletePreference = view.findViewById(R.id.button_delete_delay);
        mDurationSeekbar = view.findViewById(R.id.seek_call_duration);

        mDurationPreference = view.findViewById(R.id.duration_value);
        mRecordingPath = view.findViewById(R.id.path_value);
        mRecordingPath.setText(Prefs.getString(getContext(), "PREF_RECORDING_PATH"));
        mHiddenFolderWarning = view.findViewById(R.id.warning_hide_text);

        mSelectedText = view.findViewById(R.id.selected_contacts_msg);
        mIgnoredText = view.findViewById(R.id.ignored_contacts_msg);
        mContactRecorderText = view.findViewById(R.id.contact_record_msg);

        mRecordingsPathLayout = view.findViewById(R.id.lpref_path);
        LinearLayout pathValueLayout = view.findViewById(R.id.layout_path_value);
        mSelectedLayout = view.findViewById(R.id.layout_selected_contacts);
        mIgnoredLayout = view.findViewById(R.id.layout_ignored_contacts);
        mContactsAllRadio = view.findViewById(R.id.radio_all);
        mContactsSelectedRadio = view.findViewById(R.id.radio_selected);
        mContactsIgnoredRadio = view.findViewById(R.id.radio_ignored);

        String selected = Prefs.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT",
                "0 " + getResources().getString(R.string.selected_text));
        mSelectedText.setText(selected);
        String ignored = Prefs.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT",
                "0 " + getResources().getString(R.string.ignored_text));
        mIgnoredText.setText(ignored);


        // The listener is removed while max and the saved value are applied, so restoring them
        // cannot reach onProgressChanged, and the label is set directly instead. With the default
        // of 30 the label reads 30 plus the plural string; only exactly 1 uses the singular.
        mDurationSeekbar.setOnSeekBarChangeListener(null);
        // The range is 0 to 60, but onProgressChanged pushes 0 up to 1, so stored durations run
        // from 1 to 60.
        mDurationSeekbar.setMax(60);
        final int duration = Prefs.getInt(getContext(), "PREF_RECORD_DURATION", 30);
        mDurationPreference.setText(Integer.toString(duration)
                + " " + getResources().getString((duration == 1) ? R.string.pref_duration_summary_minute
                : R.string.pref_duration_summary_minutes));
        mDurationSeekbar.setProgress(duration);
        mDurationSeekbar.setOnSeekBarChangeListener(this);
        // The saved position is restored while no listener is attached. The listener goes back on
        // only after setSelection, and any selection callback it still produces writes the same
        // position back.
        mRecordingSource.setOnItemSelectedListener(null);
        mAudioFormatPreference.setOnClickListener(v -> showAudioFormatDialog(v));

        mDeletePreference.setOnClickListener(v -> showDeleteDelayDialog(v));

        mNotificationsPreference.setOnCheckedChangeListener(null);
        mPasswordPreference.setOnCheckedChangeListener(null);
        mRecordCallsPreference.setOnCheckedChangeListener(null);
        mAutoCallOutgoingPreference.setOnCheckedChangeListener(null);
        mIncomingPreference.setOnCheckedChangeListener(null);
        mHideRecordingsPreference.setOnCheckedChangeListener(null);
        mContactsAllRadio.setOnCheckedChangeListener(null);
        mContactsSelectedRadio.setOnCheckedChangeListener(null);
        mContactsIgnoredRadio.setOnCheckedChangeListener(null);

        // These two listeners go on before their setChecked calls. Restoring them runs
        // onCheckedChanged whenever the saved state differs from the layout's, which writes the
        // same value back and, for the no-limit switch, disables the seek bar. The other switches
        // and radios are restored silently and hooked up afterwards.
        mNoCallDurationPreference.setOnCheckedChangeListener(this);
        mIncreaseAudioVolumePreference.setOnCheckedChangeListener(this);


        mRecordingSource.setSelection(Prefs.getInt(getContext(), "PREF_AUDIO_SOURCE", 0));

        int format = Prefs.getInt(getContext(), "PREF_AUDIO_FORMAT", 0);
        // These values index the string arrays below, so each saved value must lie within its
        // array. With nothing saved, the buttons show row 4 of delete_delays and row 0 of
        // formats_array.
        int delete = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);
        // The tags carry the current index into showChoiceDialog as its preselection.
        mAudioFormatPreference.setTag(format);
        mDeletePreference.setTag(delete);
        mDeletePreference.setText(getResources().getStringArray(R.array.delete_delays)[delete]);
        mAudioFormatPreference.setText(getResources().getStringArray(R.array.formats_array)[format]);
        mNotificationsPreference.setChecked(Prefs.getBoolean(getContext(), "PREF_NOTIFICATION", true));
        mRecordCallsPreference.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
        mNoCallDurationPreference.setChecked(Prefs.getBoolean(getContext(), "PREF_NO_CALL_LIMIT", true));
        mIncreaseAudioVolumePreference.setChecked(Prefs.getBoolean(getContext(),
                "PREF_INCREASE_CALL_VOLUME", true));
        mIncomingPreference.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
        mAutoCallOutgoingPreference.setChecked(Prefs.getBoolean(getContext(),
                "PREF_SHOW_OUTGOING_TOAST", false));
        mHideRecordingsPreference.setChecked(Prefs.getBoolean(getContext(),
                "PREF_SHOW_SOUND_FILE", false));

        // Value 0 checks radio_all, 1 checks radio_selected and 2 checks radio_ignored. Any other
        // stored value leaves every radio unchecked and the message text as laid out.
        int id = Prefs.getInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
        if (id == 0) {
            mContactsAllRadio.setChecked(true);
            mContactRecorderText.setText(getString(R.string.select_recorder_text));
        }
        if (id == 1) {
            mContactsSelectedRadio.setChecked(true);
            mContactRecorderText.setText(getString(R.string.contacts_record_selected));
        }
        // Unlike 0 and 1, value 2 sets no message text here, so the text keeps the layout's value.
        if (id == 2) {
            mContactsIgnoredRadio.setChecked(true);
        }

        mRecordingSource.setOnItemSelectedListener(this);

        mNotificationsPreference.setOnCheckedChangeListener(this);
        mPasswordPreference.setOnCheckedChangeListener(this);
        mRecordCallsPreference.setOnCheckedChangeListener(this);
        mIncomingPreference.setOnCheckedChangeListener(this);
        mAutoCallOutgoingPreference.setOnCheckedChangeListener(this);
        mHideRecordingsPreference.setOnCheckedChangeListener(this);
        mContactsAllRadio.setOnCheckedChangeListener(this);
        mContactsSelectedRadio.setOnCheckedChangeListener(this);
        mContactsIgnoredRadio.setOnCheckedChangeListener(this);

        // startActivity only queues the password screen, so refreshHost runs before that screen
        // has done anything.
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
                refreshHost();
            }
        });
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Started without a result callback; a chosen path reaches this fragment only as an
        // ACTION_SELECT_PATH broadcast handled by receiver.
        mRecordingsPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectFolderActivity.class);
                startActivity(intent);
            }
        });

        // Runs after the switch listeners are attached. If the saved folder is hidden and the hide
        // switch was restored as on, forcing it off goes through onCheckedChanged with the same
        // pref write and rename as a user tap. Passing false skips the warning toast.
        updateHiddenState(new File(Prefs.getString(getContext(), "PREF_RECORDING_PATH")), false);
        mSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectedContactActivity.class);
                startActivity(intent);
            }
        });

        mIgnoredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectedContactActivity.class);
                intent.putExtra("isIgnored", true);
                startActivity(intent);
            }
        });
        backupCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackup(false);
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackup(false);
            }
        });
        // When isAdFree() is true, the fixed ad views are hidden here, and loadAds, also gated on
        // isAdFree(), empties the native containers.
        if (isAdFree()) {
            view.findViewById(R.id.adView).setVisibility(View.GONE);
            view.findViewById(R.id.native_ad_layout).setVisibility(View.GONE);
        }
        showPremiumCard(view);
        String openSetting = getActivity().getIntent().getStringExtra("type");

        // Only a fragment created through newInstance with section 0 calls loadAds.
        if (getArguments() != null) {
            int section = getArguments().getInt("section_number");
            if (section == 0) {
              loadAds();
            }
        }
    }

    /**
     * Does nothing unless isAdFree() is true. It relies on getView(), so it must run after the
     * view exists, as it does when called from onViewCreated.
     */
    public void loadAds() {
        if (isAdFree()) {
            View view = getView();
            adContainer = view.findViewById(R.id.native_banner_ad_container);
            LinearLayout mNativeAdsContainer1 = view.findViewById(R.id.front_native_native_container);
            LinearLayout mNativeAdsContainer2 = view.findViewById(R.id.secNative);
            TextView fakeLinkTextView = view.findViewById(R.id.fake_link_pp);
            adContainer.setVisibility(View.VISIBLE);
            try {
                // Emptied before the bottom view is added, so repeated calls leave one child;
                // errors from removeAllViews are ignored.
                adContainer.removeAllViews();
            } catch (Exception e) {
            }
            adContainer.addView(this.getBottomView());
            fakeLinkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mNativeAdsContainer1.removeAllViews();
            mNativeAdsContainer2.removeAllViews();
        }
    }



    /**
     * Shows the premium card only when AdUtils.premiumCardMode equals "6". A null mode or a
     * missing card view throws inside the try and is ignored, leaving the card as laid out.
     */
    public void showPremiumCard(View rootView) {

        try {
            if (AdUtils.premiumCardMode.equals("6")) {
                ((CardView) rootView.findViewById(R.id.premim_card_view)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A plain message dialog whose OK button only closes it; it is shown when the password switch
     * is turned on while isAdFree() is true.
     */
    private void showErrorDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.no_ads_calls);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //do nothing;
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Each branch writes the pref for the control whose id matches. Calling setChecked on a
     * control whose listener is this fragment re-enters this method. The radio branches act only
     * when isChecked is true, so the unchecks they cause do nothing further.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        final Context context = getContext();

        if (buttonView.getId() == mNotificationsPreference.getId()) {
            Prefs.putBoolean(context, "PREF_NOTIFICATION", isChecked);
        } else if (buttonView.getId() == mPasswordPreference.getId()) {
            if (isChecked) {
                if (isAdFree()) {
                    showErrorDialog();
                    // The listener is detached for this revert, so unchecking does not run the
                    // else branch below, which would clear the saved password.
                    mPasswordPreference.setOnCheckedChangeListener(null);
                    mPasswordPreference.setChecked(false);
                    mPasswordPreference.setOnCheckedChangeListener(this);
                    return;
                }
                String lastPassword = Prefs.getStringOrDefault(context, "PREF_SAVE_PASSWORD", "");
                if (TextUtils.isEmpty(lastPassword)) {
                    // The listener stays attached here, so this uncheck re-enters the method and
                    // runs the else branch first. That branch writes PREF_SHOW_PASSWORD false,
                    // hides the password button and sets PREF_SAVE_PASSWORD to empty, and only
                    // then does the password screen open.
                    mPasswordPreference.setChecked(false);
                    Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                    startActivity(intent);
                    refreshHost();
                    Prefs.putBoolean(context, "PREF_SHOW_PASSWORD", false);
                    return;
                } else {
                    passwordButton.setVisibility(View.VISIBLE);
                    Prefs.putBoolean(context, "PREF_SHOW_PASSWORD", true);
                }
            } else {
                // Turning the switch off hides the change-password button and empties the saved
                // password. onResume then keeps the switch off, because it derives the switch
                // state from that saved value.
                Prefs.putBoolean(context, "PREF_SHOW_PASSWORD", false);
                passwordButton.setVisibility(View.GONE);
                Prefs.putString(context, "PREF_SAVE_PASSWORD", "");
            }
        } else if (buttonView.getId() == mRecordCallsPreference.getId()) {
            Prefs.putBoolean(context, "PREF_RECORD_CALLS", isChecked);
        } else if (buttonView.getId() == mNoCallDurationPreference.getId()) {
            // The seek bar is enabled exactly when this switch is off.
            Prefs.putBoolean(context, "PREF_NO_CALL_LIMIT", isChecked);
            mDurationSeekbar.setEnabled(!isChecked);
        } else if (buttonView.getId() == mIncreaseAudioVolumePreference.getId()) {
            Prefs.putBoolean(context, "PREF_INCREASE_CALL_VOLUME", isChecked);
        } else if (buttonView.getId() == mIncomingPreference.getId()) {
            Prefs.putBoolean(context, "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (buttonView.getId() == mAutoCallOutgoingPreference.getId()) {
            Prefs.putBoolean(context, "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (buttonView.getId() == mHideRecordingsPreference.getId()) {

            Prefs.putBoolean(context, "PREF_SHOW_SOUND_FILE", isChecked);
            // Reads back the value just written, so status equals isChecked. Checking the switch
            // renames .Recordings to Recordings under the saved path, and unchecking renames
            // Recordings to .Recordings, matching the folder name moveRecordings uses for each
            // value.
            boolean status = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String path = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
            // a leading dot hides the recordings folder
            String oldP = (status ? "." : "") + "Recordings";
            String newP = (!status ? "." : "") + "Recordings";
            File oldPath = new File(path + File.separator + oldP);
            File nPath = new File(path + File.separator + newP);

            // renameTo fails, for example, when the source folder does not exist, and then nothing
            // is scanned. On success, list() passes only the entry names of the renamed folder,
            // not full paths, to AppUtils.scanFiles.
            if (oldPath.renameTo(nPath)) {
                String[] list = nPath.list();
                AppUtils.scanFiles(getContext(), list);

            }

        } else if (buttonView.getId() == mContactsAllRadio.getId()) {
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                // Unchecking the other two radios re-enters onCheckedChanged with isChecked false,
                // which their branches ignore, so exactly one contact mode stays checked and
                // saved.
                mContactsSelectedRadio.setChecked(false);
                mContactsIgnoredRadio.setChecked(false);
                mContactRecorderText.setText(getString(R.string.select_recorder_text));
            }
        } else if (buttonView.getId() == mContactsSelectedRadio.getId()) {
            if (isChecked) {
                mContactRecorderText.setText(getString(R.string.contacts_record_selected));
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                mContactsAllRadio.setChecked(false);
                mContactsIgnoredRadio.setChecked(false);
            }
        } else if (buttonView.getId() == mContactsIgnoredRadio.getId()) {
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                mContactsAllRadio.setChecked(false);
                mContactsSelectedRadio.setChecked(false);
            }
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so path broadcasts are received across
        // view recreation, not only while the view is shown.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SELECT_PATH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }


    /**
     * Creates a non-cancelable horizontal dialog whose max is the file count, so the move task's
     * one-per-file increments fill it exactly. With no files nothing is shown, and progressDialog
     * keeps its previous value.
     */
    public void showMoveProgress(String to) {
        int c = mRecordings.size();
        if (c > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving_file_progress) + " " + to);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(c);
            progressDialog.show();
        }
    }

    /**
     * Re-reads PREF_RECORD_CALLS into its switch. It does nothing before onViewCreated has bound
     * the switch, and the listener-triggered write stores the same value back.
     */
    public void refreshRecordCallsSwitch() {
        if (mRecordCallsPreference != null) {
            mRecordCallsPreference.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
        }
    }

    /**
     * On Unix-like storage, File.isHidden is true when the name starts with a dot, e.g.
     * /storage/x/.calls. The hide switch is then disabled and forced off and the warning is shown,
     * and userSelected adds a toast for a fresh choice. A visible folder re-enables the switch but
     * leaves its checked state alone.
     */
    private void updateHiddenState(File file, boolean userSelected) {
        if (file.isHidden()) {
            mHideRecordingsPreference.setEnabled(false);
            mHideRecordingsPreference.setChecked(false);
            mHiddenFolderWarning.setVisibility(View.VISIBLE);
            if (userSelected) {
                AppUtils.showMessage(mRecordingPath, getResources().getString(R.string.hidden_folder_warning));
            }
        } else {
            mHideRecordingsPreference.setEnabled(true);
            mHiddenFolderWarning.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPasswordPreference != null) {
            String lastPassword = Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
            // The switch state is re-derived from whether a password is saved, with the listener
            // attached. Returning from the password screen with a new password turns it on, which
            // runs the enable branch of onCheckedChanged. If isAdFree() is true, that branch shows
            // the error dialog and turns the switch back off.
            mPasswordPreference.setChecked(!TextUtils.isEmpty(lastPassword));
        }
        // The flag is consumed here, so the counts are reloaded once per setting even if several
        // resumes follow.
        if (isNeedRefreshContacts) {
            isNeedRefreshContacts = false;
            if (mSelectedText != null) {
                String selected = Prefs.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT",
                        "0 " + getResources().getString(R.string.selected_text));
                mSelectedText.setText(selected);

            }
            if (mIgnoredText != null) {
                String ignored = Prefs.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT",
                        "0 " + getResources().getString(R.string.ignored_text));
                mIgnoredText.setText(ignored);
            }

        }


    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == mRecordingSource.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Setting 1 from inside the callback re-enters it with progress 1, so the label shows 1
        // with the singular string, and a drag to 0 is saved as 1 by onStopTrackingTouch.
        if (progress == 0) {
            seekBar.setProgress(1);
            progress = 1;
        }
        mDurationPreference.setText(Integer.toString(progress)
                + " " + ((progress == 1) ? getResources().getString(R.string.pref_duration_summary_minute)
                : getResources().getString(R.string.pref_duration_summary_minutes)));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The duration is saved only when a touch drag ends; onProgressChanged on its own just updates
     * the label.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Prefs.putInt(getContext(), "PREF_RECORD_DURATION", seekBar.getProgress());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate, so no path broadcast reaches this instance
        // after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
