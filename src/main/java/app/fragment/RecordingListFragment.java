/*
 * Shows stored call recordings and plain audio files in a list, with filtering, text search,
 * multi-selection and share, delete and add-note actions. A load starts in scanFiles. On a first
 * run, ScanFilesTask and MoveFilesTask gather marked files from external storage into the
 * recordings folder. loadRecordings then fills the shared recordings list from RecordManager, and
 * onRecordingsLoaded reruns the filter saved in the filter button's tag. Every filter or query
 * goes through SearchTask, which copies recordings on the main thread, filters off it and hands
 * the result to the adapter. Selection state lives in the adapter's selected array, which
 * ShareTask and ProcessSelectedTask read by list position.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.MenuIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.activities.BaseHomeActivity;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.recordings.BaseFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.drive.DriveFragment;
import com.app.dashboardnew.drive.DriveFragment2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import engine.app.adshandler.AdManager;
import engine.app.analytics.AnalyticsKt;
import engine.app.ads.utils.AdUtils;

import app.recordings.list.RecordingListAdapter;
import app.recording.callback.ItemsCallback;
import app.recording.callback.RecordingBase;
import app.model.CallFilter;
import app.recorder.FilterPreferences;
import app.recorder.RecordManager;
import app.recording.model.RecordingInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener, so a swipe calls onRefresh, and as the search field's
 * query listener, so typing and submitting reach onQueryTextChange and onQueryTextSubmit.
 */
public class RecordingListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {


    /**
     * Static, so it can be set without a fragment reference. refreshIfPending clears it before
     * calling onRefresh, so each request triggers one refresh, on the next resume or the next time
     * the page becomes visible.
     */
    public static boolean pendingRefresh = false;
    /**
     * Master list of everything loaded from RecordManager, filled through AppUtils.copyWithAds.
     * Filters and searches copy it and show the copy instead of shrinking it, while DeleteTask
     * rebuilds it in place.
     */
    protected List<RecordingBase> recordings = new ArrayList<>();
    protected RecordingListAdapter adapter;
    /**
     * When true, onRecordingsLoaded opens a yes/no dialog after the list is refreshed. Answering
     * yes clears it and runs DeleteTask.
     */
    private boolean showDeleteConfirm = false;
    /**
     * Number of selected rows, kept in step by toggleSelection and selectAll and zeroed by
     * exitSelectionMode. Share and delete refuse to run at zero, and the add-note bar shows only
     * at exactly one.
     */
    private int selectedCount;
    private SearchView searchView;
    /**
     * Last query text acted on. onQueryTextChange skips text equal to it, and exitSelectionMode
     * reads a non-empty value as a sign that the list is still narrowed by a search.
     */
    private String lastQuery = "";
    private MenuItem searchItem;
    private TextView permissionPrompt;
    private LinearLayout permissionLayout;
    private FilterPreferences filterPreferences;
    /**
     * Set by the long-press handler before enterSelectionMode and cleared in exitSelectionMode.
     * Taps toggle rows only while this is true and actionMode is non-null.
     */
    private boolean selectionMode = false;
    private LinearLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheet;
    private ImageView bottomSheetHandle;
    private ImageView bottomSheetToggle;
    /**
     * True from scanFiles or showRefreshing until hideRefreshing. While it is true, tapping a call
     * record shows a wait message, long presses are refused and the filter button does nothing.
     */
    private boolean loading = false;
    private TextView waitMessage;
    private ListView recordingList;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView emptyIcon;
    private ImageView optionsButton;
    private Button filterButton;
    private TextView dialButton;
    private LinearLayout selectionBar;
    /**
     * The list last handed to the adapter by setRecordings, kept apart from recordings so the
     * master list is never replaced by a filtered one.
     */
    private List<RecordingBase> shownRecordings;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private View emptyView;
    private TextView countText;
    /**
     * Size of the model list from the last RecordManager load, taken before copyWithAds runs. An
     * unfiltered search shows it as the total, and a delete reported by the call player lowers it
     * by one.
     */
    private int recordingCount = 0;
    /**
     * Created by showMovingProgress, advanced by MoveFilesTask once per moved file and dismissed
     * when the move ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so toggleSelection can reach the select-all checkbox and its guard flag while the
     * action mode is open.
     */
    private SelectionCallback selectionCallback;
    /**
     * Non-null while the contextual selection bar is open. exitSelectionMode sets it back to null,
     * and the share and process tasks finish the mode when they are done.
     */
    protected ActionMode actionMode;

    /**
     * Requested as one batch with request code 123 when the permission prompt is tapped.
     * hasPermissions treats the batch as granted only when every entry is granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Files found by the storage scan whose path carries the marker text. ScanFilesTask fills it
     * on a worker thread, MoveFilesTask moves each one, and scanFiles clears it before a new scan.
     */
    private List<File> pendingFiles = new ArrayList<>();
    boolean refreshRequested;
    /**
     * Listens on the local broadcast action "custom-event-name". It is registered in onViewCreated
     * and unregistered in onDestroyView, so it acts only while the list view exists.
     */
    public BroadcastReceiver listRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra reads as false, so a broadcast without "listRefresh" set to true
                // only stores false and triggers no refresh.
                Boolean refresh = intent.getBooleanExtra("listRefresh", false);
                System.out.println("12345 got the message for listRefresh" + refresh);
                refreshRequested = refresh;
                if (refreshRequested) {
                    onRefresh();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Registered for the local action "ALLOW_PERMISSIONS" in onCreate. On receipt it starts a scan
     * and swaps the permission panel for the list, the same switch onViewCreated makes when a
     * permission is already held.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "onReceive called: ");
            scanFiles();
            permissionLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Walks the adapter's selection on a worker thread. It either deletes each selected row's file
     * or, for the add-note action, keeps the path of a selected row and opens the note screen
     * afterwards. The fragment is held through a WeakReference.
     */
    private static class ProcessSelectedTask extends AsyncTask<String, Void, String> {
        private final WeakReference<RecordingListFragment> fragmentRef;
        private String sharePath;

        private boolean openNote;

        private ProcessSelectedTask(RecordingListFragment fragment, boolean isOpenNote) {
            fragmentRef = new WeakReference<>(fragment);
            this.openNote = isOpenNote;
        }

        @Override
        protected String doInBackground(String... params) {

            RecordingListFragment browse = fragmentRef.get();
            // Indexes the adapter's items rather than the master list, because adapter.selected
            // uses the same list positions. For example, selected = {true, false, true} over three
            // rows of view type 0 handles rows 0 and 2.
            List<RecordingBase> recList = browse.adapter.getItems();

            for (int i = 0; i < recList.size(); i++) {

                // Only selected rows of view type 0 are acted on. Rows of view type 1 are the same
                // ones the click handlers ignore.
                if (browse.adapter.selected[i]) {
                    RecordingBase rec = recList.get(i);

                    if (rec instanceof CallRecord) {
                        CallRecord record = (CallRecord) rec;
                        if (record.getViewType() == 0) {
                            if (this.openNote) {
                                // Each selected row overwrites the path, so with several rows
                                // selected the note opens for the last one in list order.
                                sharePath = record.file.getPath();
                            } else {
                                // Call records are deleted through deleteRecording, which also
                                // drops the MediaStore entry. Plain audio rows go through
                                // deleteAudioFile, which only deletes the file.
                                fragmentRef.get().deleteRecording(record);
                            }
                        }
                    } else if (rec instanceof RecordingInfo) {
                        RecordingInfo record = (RecordingInfo) rec;
                        if (record.getViewType() == 0) {
                            if (this.openNote) {
                                sharePath = record.getPath();
                            } else {
                                fragmentRef.get().deleteAudioFile(record);
                            }
                        }
                    }
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread once the walk ends, which is why the view updates and the
            // activity launch are done here rather than in doInBackground.
            fragmentRef.get().hideLoader();

            // Finishing the action mode runs SelectionCallback.onDestroyActionMode, which calls
            // exitSelectionMode and clears the selection. The rescan below brings back the whole
            // list, so exitSelectionMode has no search to undo.
            fragmentRef.get().lastQuery = "";
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();

                // Brings back the home screen's action bar, which enterSelectionMode hid while
                // rows were being selected.
                if (fragmentRef.get().getActivity() instanceof DashBoardActivityNew) {
                    ((DashBoardActivityNew) fragmentRef.get().getActivity()).getSupportActionBar().show();
                }
            }
            if (this.openNote) {
                //Open note screen
                Intent intent = new Intent(fragmentRef.get().getContext(), AddNoteActivity.class);
                // The note screen gets the file path under "PARAM_FILE_PATH" and false under
                // "PARAM_FROM_NOTI". With no selected row of view type 0, the path stays null.
                intent.putExtra("PARAM_FILE_PATH", sharePath);
                intent.putExtra("PARAM_FROM_NOTI", false);
                fragmentRef.get().getContext().startActivity(intent);
            } else {
                //Show deleted message
                Toast.makeText(fragmentRef.get().getActivity(), StringIds.recordings_deleted, Toast.LENGTH_SHORT).show();
            }
            // Scrolls to the first row and rescans, so deleted rows disappear from a list that
            // starts at its top.
            fragmentRef.get().recordingList.setSelection(0);
            fragmentRef.get().scanFiles();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground reads the selection.
            fragmentRef.get().refreshData();
        }
    }


    /**
     * The options icon, shown only during selection, opens the same delete confirmation as the
     * Delete button.
     */
    private void onOptionsClick(View view) {
        showOptionsDialog();


    }

    /**
     * Starts a RecordManager load and subscribes a one-shot callback. The callback removes itself
     * after its first delivery, so repeated loads do not pile up listeners that would each rebuild
     * the list.
     */
    private void loadRecordings() {
        RecordManager.getInstance().load(getContext());
        RecordManager.getInstance().addCallback(new ItemsCallback() {


            @Override
            public void onItemsLoaded(List<RecordingBase> models) {

                // Counts the raw models before copyWithAds adds anything, so the total shown
                // counts only the loaded models.
                recordingCount = models.size();
                if (recordingCount > 0) {

                    for (int i = 0; i <= (models.size() - 1); i++) {
                        System.out.println("RecordedFragmentnew.onCombineRecordingLoaded " + models.get(i).getViewType());
                        if (models.get(i) instanceof CallRecord) {
                            CallRecord p = (CallRecord) models.get(i);
                            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 111  " + p.name);
                            CallRecord callRecord = (CallRecord) models.get(i);
                            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 222" + " " + callRecord.name + "  " + callRecord.date);
                        }
                    }
                    // Copies the loaded models into the master list through copyWithAds, with
                    // RecordingBase as the element type.
                    AppUtils.copyWithAds(models, recordings, RecordingBase.class);
                } else {
                    // An empty load clears the master list, so rows from an earlier load do not
                    // linger.
                    recordings.clear();
                }
                // Refreshes the views and reapplies the current filter now that recordings holds
                // the new load.
                onRecordingsLoaded(null);
                RecordManager.getInstance().removeCallback(this);

            }
        });
    }

    /**
     * Both branches end in loadRecordings: directly when the scan found nothing, or from
     * MoveFilesTask.onPostExecute once every collected file has been handled.
     */
    private void moveScannedFiles() {
        //Do not move if no scanned files to move
        if (pendingFiles.size() <= 0) {
            loadRecordings();
            return;
        }

        // The destination is the folder AppUtils.getRecordingDir returns. Its path also appears in
        // the progress dialog's message.
        String folderPath = AppUtils.getRecordingDir(getContext()).getPath();

        //Move files in background
        showMovingProgress(folderPath);
        MoveFilesTask moveFilesTask = new MoveFilesTask(this, folderPath);
        // Files go into the recordings folder that the list, the settings and the service use.
        moveFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, folderPath);
    }

    /**
     * Stores the section number in the arguments bundle under "section_number".
     */
    public static RecordingListFragment newInstance(int sectionNumber) {
        RecordingListFragment fragment = new RecordingListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Main-thread end of every load and of DeleteTask. It stops the refresh spinner, switches
     * between the list and the empty state, then reruns the filter remembered in the filter
     * button's tag, so fresh data appears under the current choice.
     */
    private void onRecordingsLoaded(String str) {


        //Refresh completed
        hideRefreshing();

        for (int i = 0; i <= (recordings.size() - 1); i++) {
            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded post" + recordings.get(i).getViewType());
            if (recordings.get(i) instanceof CallRecord) {
                CallRecord p = (CallRecord) recordings.get(i);
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 111 post " + p.name);
                CallRecord callRecord = (CallRecord) recordings.get(i);
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 222 post" + " " + callRecord.name + "  " + callRecord.date);
            }
        }

        //Recording list load complete
        if (recordings != null && recordings.size() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
        // The tag is the filter index stored by applyFilter. After the user picks Oldest it holds
        // CallFilter.OLDEST_CALL.ordinal(), so a reload reruns the oldest-first filter instead of
        // the default one.
        filterByIndex((Integer) filterButton.getTag());

        if (showDeleteConfirm) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The No button closes the dialog and asks a BaseHomeActivity host to refresh.
                builder.setMessage(getResources().getString(StringIds.delete_call_log_message)).setCancelable(false).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();

                        if (getActivity() instanceof BaseHomeActivity) {
                            ((BaseHomeActivity) getActivity()).refresh();
                        }
                    }
                });
                // Yes clears the flag before starting DeleteTask, so the dialog does not return
                // when DeleteTask ends in onRecordingsLoaded.
                builder.setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();

                        showDeleteConfirm = false;
                        deleteSelectedRecordings();
                    }
                });

                final AlertDialog alert = builder.create();
                // The dialog's own cancelable flag replaces the builder's false, so Back dismisses
                // it while taps outside do not.
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    /**
     * Opens the call player for a result with request code 1001 and the row position.
     * onActivityResult uses that position to drop the row if the player deleted it.
     */
    private void openCallPlayer(CallRecord data, int pos) {
        Intent intent = new Intent(getActivity(), CallPlayerActivity.class);

        intent.putExtra("call_data", data);
        intent.putExtra("pos", pos);
        startActivityForResult(intent, 1001);
    }

    // scan files for pending ACRCALL files
    private void scanDirectory(File folder) {

        if (folder != null) {

            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                //Loop through files on storage
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        collectPendingFile(file);
                    }
                }
            }
        }
    }

    // search recordings using given filter
    private void searchRecordings(String query) {
        CallFilter filter = CallFilter.RECENT_CALL;
        applyFilter(filter, 0);


        //Run task to update list
        try {
            // The query is trimmed here and lowercased in the SearchTask constructor, so "  Ann "
            // searches for "ann".
            SearchTask searchRecordingAsyncTask = new SearchTask(this, query.trim());
            // One search at a time, in the order asked, so the last one asked is shown last.
            searchRecordingAsyncTask.execute(filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // select or unselect all records
    private void selectAll(boolean selectAll) {
        if (selectAll) {
            selectedCount = 0;
            List<RecordingBase> ll = adapter.getItems();
            for (RecordingBase item : ll) {
                if (item instanceof CallRecord) {
                    CallRecord crl = (CallRecord) item;

                    if (crl.getViewType() == 0) {
                        selectedCount = selectedCount + 1;
                    }
                } else if (item instanceof RecordingInfo) {
                    RecordingInfo crl = (RecordingInfo) item;

                    if (crl.getViewType() == 0) {
                        selectedCount = selectedCount + 1;
                    }
                }

            }
        } else {
            selectedCount = 0;
        }

        updateSelectionTitle(selectedCount);
        // As in toggleSelection, the add-note bar shows only with exactly one row selected.
        selectionBar.setVisibility(selectedCount == 1 ? View.VISIBLE : View.INVISIBLE);
        // Leaves the per-row flags to the adapter after the count, title and add-note bar are
        // updated.
        adapter.selectAll(selectAll);
    }

    // (un)select record on given position (to show checkbox)
    private void toggleSelection(View rowView, int pos) {

        Log.d("hi selected raw", "Hello selectRow  " + rowView + "" + " " + pos);
        // The row view carries its view holder as its tag, so the checkbox is reached without a
        // lookup.
        RecordingListAdapter.RecordingViewHolder holder = (RecordingListAdapter.RecordingViewHolder) rowView.getTag();

        boolean isChecked = !holder.selectBox.isChecked();
        adapter.selected[pos] = isChecked;
        holder.selectBox.setChecked(isChecked);

        if (isChecked) {
            selectedCount = selectedCount + 1;
        } else {
            selectedCount = selectedCount - 1;
        }
        updateSelectionTitle(selectedCount);
        if (selectedCount == 1) {
            selectionBar.setVisibility(View.VISIBLE);
        } else {
            selectionBar.setVisibility(View.INVISIBLE);
        }

        //Update select all checkbox if all items checked
        if (actionMode != null && selectionCallback != null && selectionCallback.selectAllBox != null) {
            selectionCallback.ignoreCheckChange = true;
            // The guard flag stops the checkbox listener from calling selectAll for a change made
            // here. With three rows and the third newly selected, 3 < 3 is false, so the box is
            // checked. The flag is also reset here, because setChecked on an unchanged box fires
            // no listener to reset it.
            selectionCallback.selectAllBox.setChecked(selectedCount < adapter.getCount() ? false : true);
            selectionCallback.ignoreCheckChange = false;
        }
    }

    /**
     * The adapter can still be null before onViewCreated. In that case the list is only
     * remembered.
     */
    private void setRecordings(List<RecordingBase> items) {
        this.shownRecordings = items;
        if (adapter != null) {
            adapter.loadItems(items);
        }
    }

    /**
     * Writes the "selected : n" text to the action mode title. Does nothing while no action mode
     * is open.
     */
    private void updateSelectionTitle(int count) {
        if (actionMode != null) {
            actionMode.setTitle(getResources().getString(StringIds.selected) + " : " + selectedCount);
        }
    }

    /**
     * Records pos in the filter button's tag, the value onRecordingsLoaded and showFilterPopup
     * read back, and logs an analytics event for the chosen filter. A failure before the tag is
     * set is printed, and the tag then keeps its old value.
     */
    private void applyFilter(CallFilter filter, int pos) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString str1 = new SpannableString(getResources().getString(StringIds.filter_by) + "  ");
            str1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, str1.length(), 0);
            builder.append(str1);

            String filterTitle = "";
            // ONLY_DIALED_CALL is the one case that logs no analytics event.
            switch (filter) {
                case RECENT_CALL:
                    AnalyticsKt.logEventWithValue(getContext(), "RECENT_CALL", "AN_Filter_Recent_Call");
                    filterTitle = getString(StringIds.recent_calls);
                    break;
                case OLDEST_CALL:
                    AnalyticsKt.logEventWithValue(getContext(), "OLDEST_CALL", "Filter_Oldest_Call");
                    filterTitle = getString(StringIds.oldest_calls);
                    break;

                case ONLY_RECEIVED_CALL:
                    AnalyticsKt.logEventWithValue(getContext(), "ONLY_RECEIVED_CALL", "Filter_Received_Call");
                    filterTitle = getString(StringIds.received_calls);
                    break;

                case ONLY_DIALED_CALL:
                    filterTitle = getString(StringIds.dialed_calls);
                    break;

                case ONLY_FAVORITE_CALL:
                    AnalyticsKt.logEventWithValue(getContext(), "ONLY_FAVORITE_CALL", "Filter_Favorite_Call");
                    filterTitle = getString(StringIds.favorite_calls);
                    break;

                case ONLY_AUDIO:
                    AnalyticsKt.logEventWithValue(getContext(), "ONLY_AUDIO", "Filter_Only_Audio");
                    filterTitle = getString(StringIds.only_audio);
                    break;

                case ONLY_CALL_RECORD:
                    AnalyticsKt.logEventWithValue(getContext(), "ONLY_CALL_RECORD", "AN_Filter_Only_Call_Record");
                    filterTitle = getString(StringIds.only_call_records);
                    break;
            }

            SpannableString str2 = new SpannableString(filterTitle);
            str2.setSpan(new UnderlineSpan(), 0, str2.length(), 0);

            builder.append(str2);
            // Callers pass the filter's ordinal, except searchRecordings and onViewCreated, which
            // pass 0 together with RECENT_CALL.
            filterButton.setTag(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * URIs for the selected files are built on a pool thread rather than on the main thread.
     */
    private void shareSelectedRecordings() {
        ShareTask share = new ShareTask(this);
        share.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }



    /**
     * Inflates the delete confirmation. Confirming with rows selected deletes them through
     * ProcessSelectedTask; with none selected it shows a message. Both paths close the dialog.
     */
    private void showOptionsDialog() {
        View dialogView = LayoutInflater.from(requireActivity()).inflate(LayoutIds.dialog_delete, null);
        final AlertDialog alert =
                new AlertDialog.Builder(requireActivity()).create();
        // A transparent window background, so only the inflated layout's own shape shows.
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.setView(dialogView);
        dialogView.findViewById(ViewIds.btn_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedCount > 0) {
                    processSelected(false);
                    alert.dismiss();
                } else {
                    showMessage(StringIds.no_recording_selected);
                    alert.dismiss();
                }
            }
        });
        dialogView.findViewById(ViewIds.btn_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        alert.show();


    }

    /**
     * Refuses to share when no rows are selected.
     */
    private void onShareClick() {
        if (selectedCount > 0) {
            shareSelectedRecordings();
        } else {
            showMessage(getResources().getString(StringIds.no_recording_selected));
        }
    }

    /**
     * Runs a filter with no query. For RECENT_CALL the default branch then returns the whole
     * loaded list.
     */
    private void runFilterSearch(CallFilter filter) {
        try {
            SearchTask searchRecordingAsyncTask = new SearchTask(this);
            searchRecordingAsyncTask.execute(filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, CallFilter.values()[OLDEST_CALL.ordinal()] is OLDEST_CALL again, so a stored
     * ordinal maps back to the same filter.
     */
    private void filterByIndex(int index) {
        // The index must lie within CallFilter.values(). applyFilter passes the filter's ordinal.
        CallFilter[] filters = CallFilter.values();
        runFilterSearch(filters[index]);
    }

    /**
     * Matches anywhere in the absolute path, so a file inside a folder whose name holds the marker
     * text is collected too. Called from ScanFilesTask's worker thread.
     */
    private void collectPendingFile(File file) {
        if (file.getAbsolutePath().contains("CallerId_Acrcall-channel1-")) {
            pendingFiles.add(file);
        }
    }

    /**
     * Clears the flag before refreshing, so the next resume or visibility change does not refresh
     * again for the same request.
     */
    private void refreshIfPending() {
        if (pendingRefresh) {
            pendingRefresh = false;
            onRefresh();
        }
    }

    // Background task to delete selected recordings
    private void deleteSelectedRecordings() {
        DeleteTask deleteTask = new DeleteTask(this);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Undoes enterSelectionMode: it unlocks DriveFragment clicks, clears every selection flag in
     * the adapter, drops the action mode reference and turns pull-to-refresh back on. It runs from
     * onDestroyActionMode, so ending the action mode in any way reaches it.
     */
    private void exitSelectionMode() {
        optionsButton.setVisibility(View.GONE);
        DriveFragment.clickLocked = false;
        selectedCount = 0;
        selectionBar.setVisibility(View.GONE);
        adapter.setSelectionMode(false);
        adapter.selectAll(false);

        selectionMode = false;
        actionMode = null;
        swipeRefresh.setEnabled(true);
        // Rows selected among search results were kept under the closed search; the selection's
        // end brings back the whole list, as closing the search does.
        if (!lastQuery.isEmpty()) {
            lastQuery = "";
            runFilterSearch(CallFilter.RECENT_CALL);
        }

        // The host may already be gone when the action mode ends, so the activity is checked
        // before the menu is rebuilt.
        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).disableSwipe();
        }
        // The home screen's toolbar brings search back in place of Delete.
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Shows the filter choices in a focusable popup covering the screen below the anchor. It opens
     * with the saved choice checked, and each row applies its filter, runs it, stores a key and
     * relabels the button before closing.
     */
    private void showFilterPopup(View anchor) {
        PopupWindow popup = new PopupWindow(getActivity());

        final View popupView = LayoutInflater.from(getActivity()).inflate(LayoutIds.popup_filter, null);
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(null);
        popup.setContentView(popupView);
        popup.setOutsideTouchable(false);
        popup.showAsDropDown(anchor);

        // Read from the tag for the log line below. The checked box comes from the saved
        // preference key.
        int filterIndex = (Integer) filterButton.getTag();
        getActivity();

        popupView.findViewById(ViewIds.filter_popup_root).setOnClickListener(v -> {

            popup.dismiss();
        });
        final CheckBox recentBox = popupView.findViewById(ViewIds.cb_recent);
        final CheckBox oldestBox = popupView.findViewById(ViewIds.cb_oldest);
        final CheckBox receivedBox = popupView.findViewById(ViewIds.cb_received);
        final CheckBox dialedBox = popupView.findViewById(ViewIds.cb_dialed);
        final CheckBox favoriteBox = popupView.findViewById(ViewIds.cb_favorite);
        final CheckBox callRecordBox = popupView.findViewById(ViewIds.cb_call_record);

        RelativeLayout recent_call = popupView.findViewById(ViewIds.rl_recent);
        RelativeLayout old_call = popupView.findViewById(ViewIds.rl_oldest);
        RelativeLayout received_call = popupView.findViewById(ViewIds.rl_received);
        RelativeLayout outgoing_call = popupView.findViewById(ViewIds.rl_dialed);

        RelativeLayout favorite_call = popupView.findViewById(ViewIds.rl_favorite);

        RelativeLayout only_call_recording = popupView.findViewById(ViewIds.rl_call_record);


        RelativeLayout relative_close = popupView.findViewById(ViewIds.rl_close);
        relative_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        Log.d("TAG", "displayPopupWindow: " + filterIndex);

        // Saved keys map to choices: "first" recent, "second" oldest, "third" received, "fourth"
        // dialed, "fifth" favorite, "sixth" call records. Any other value leaves every box
        // unchecked.
        if (filterPreferences.getFilter().equals("first")) {
            recentBox.setChecked(true);
        } else if (filterPreferences.getFilter().equals("third")) {
            receivedBox.setChecked(true);
        }
        else if (filterPreferences.getFilter().equals("fourth")) {
            dialedBox.setChecked(true);
        }
        else if (filterPreferences.getFilter().equals("sixth")) {
            callRecordBox.setChecked(true);
        }
        else if (filterPreferences.getFilter().equals("second")) {
            oldestBox.setChecked(true);
        }
        else if (filterPreferences.getFilter().equals("fifth")) {
            favoriteBox.setChecked(true);
        }
        // Each row handler follows the same order: store the ordinal in the tag, run the search,
        // set the boxes, close the popup, then save its key and relabel the button.
        recent_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(CallFilter.RECENT_CALL, CallFilter.RECENT_CALL.ordinal());
                runFilterSearch(CallFilter.RECENT_CALL);

                recentBox.setChecked(true);
                oldestBox.setChecked(false);
                receivedBox.setChecked(false);
                dialedBox.setChecked(false);
                favoriteBox.setChecked(false);
                callRecordBox.setChecked(false);
                popup.dismiss();
                // The first argument is "first" in every handler. The second is the key that this
                // method matches the next time the popup opens.
                filterPreferences.saveFilter("first", "first");
                // The label is set from the choice here, while onViewCreated always starts the
                // button with the call-records text.
                filterButton.setText(StringIds.filter_recent);
            }
        });
        old_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(CallFilter.OLDEST_CALL, CallFilter.OLDEST_CALL.ordinal());
                runFilterSearch(CallFilter.OLDEST_CALL);
                recentBox.setChecked(false);
                oldestBox.setChecked(true);
                receivedBox.setChecked(false);
                dialedBox.setChecked(false);
                favoriteBox.setChecked(false);
                callRecordBox.setChecked(false);
                popup.dismiss();

                filterPreferences.saveFilter("first", "second");
                filterButton.setText(StringIds.filter_oldest);

            }
        });
        received_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(CallFilter.ONLY_RECEIVED_CALL, CallFilter.ONLY_RECEIVED_CALL.ordinal());
                runFilterSearch(CallFilter.ONLY_RECEIVED_CALL);
                recentBox.setChecked(false);
                oldestBox.setChecked(false);
                receivedBox.setChecked(true);
                dialedBox.setChecked(false);
                favoriteBox.setChecked(false);
                callRecordBox.setChecked(false);
                popup.dismiss();
                filterPreferences.saveFilter("first", "third");
                filterButton.setText(StringIds.filter_received);
            }
        });

        outgoing_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(CallFilter.ONLY_DIALED_CALL, CallFilter.ONLY_DIALED_CALL.ordinal());
                runFilterSearch(CallFilter.ONLY_DIALED_CALL);
                recentBox.setChecked(true);
                oldestBox.setChecked(false);
                receivedBox.setChecked(false);
                dialedBox.setChecked(false);
                favoriteBox.setChecked(false);
                callRecordBox.setChecked(false);
                popup.dismiss();
                filterPreferences.saveFilter("first", "fourth");
                filterButton.setText(StringIds.filter_dialed);
            }
        });

        favorite_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(CallFilter.ONLY_FAVORITE_CALL, CallFilter.ONLY_FAVORITE_CALL.ordinal());
                runFilterSearch(CallFilter.ONLY_FAVORITE_CALL);
                recentBox.setChecked(true);
                oldestBox.setChecked(false);
                receivedBox.setChecked(false);
                dialedBox.setChecked(false);
                favoriteBox.setChecked(false);
                callRecordBox.setChecked(false);
                popup.dismiss();
                filterPreferences.saveFilter("first", "fifth");
                filterButton.setText(StringIds.filter_favorite);
            }
        });

        only_call_recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter(CallFilter.ONLY_CALL_RECORD, CallFilter.ONLY_CALL_RECORD.ordinal());
                runFilterSearch(CallFilter.ONLY_CALL_RECORD);
                recentBox.setChecked(true);
                oldestBox.setChecked(false);
                receivedBox.setChecked(false);
                dialedBox.setChecked(false);
                favoriteBox.setChecked(false);
                callRecordBox.setChecked(false);
                popup.dismiss();
                filterPreferences.saveFilter("first", "sixth");
                filterButton.setText(StringIds.filter_call_records);
            }
        });

    }

    /**
     * Opens the contextual action mode with SelectionCallback and menu_selection, and hides the
     * home screen's action bar. It also shows the options icon and turns off pull-to-refresh, so a
     * swipe cannot reload the list under the selection. It does not set selectionMode; the
     * long-press handler sets it first.
     */
    private void enterSelectionMode() {

        DriveFragment.clickLocked = true;
        adapter.setSelectionMode(true);

        FragmentActivity activity = getActivity();
        Log.d("RecordedFragmentnew", "Test enableSelection.." + activity);
        if (activity instanceof DashBoardActivityNew) {
            ((DashBoardActivityNew) activity).getSupportActionBar().hide();
        }

        selectionCallback = new SelectionCallback(this, MenuIds.menu_selection);
        // startActionMode calls SelectionCallback.onCreateActionMode, which builds the select-all
        // checkbox before this method continues.
        actionMode = getActivity().startActionMode(selectionCallback);

        if (getActivity() instanceof DashBoardActivityNew) {
            ((DashBoardActivityNew) getActivity()).getSupportActionBar().hide();

        }

        optionsButton.setVisibility(View.VISIBLE);
        swipeRefresh.setEnabled(false);


        // BaseActivity hosts get swipe turned on while selecting. exitSelectionMode turns it off
        // again.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).enableSwipe();
        }
        // The home screen's toolbar shows Delete in place of search while rows are selected.
        activity.invalidateOptionsMenu();
        // Sets the title from the current count, which is still 0 here, because the pressed row is
        // toggled only after this method returns.
        updateSelectionTitle(selectedCount);
    }

    /**
     * Public so hosts can tell whether rows are being selected.
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns false at the first permission not granted. An empty array counts as granted.
     */
    private boolean hasPermissions(FragmentActivity activity, String[] permissions) {
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the sheet and its handle unless the sheet is already hidden.
     */
    private void hideBottomSheet() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetHandle.setVisibility(View.GONE);
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Initialize top bar controls
        selectionMode = false;

        emptyView = view.findViewById(ViewIds.empty_view);
        permissionLayout = view.findViewById(ViewIds.permission_layout);
        permissionPrompt = view.findViewById(ViewIds.tv_permission);
        Log.d("TAG", "onViewCreated:22" + permissionPrompt);
        filterPreferences = new FilterPreferences(getActivity());

        waitMessage = view.findViewById(ViewIds.tv_wait);
        dialButton = view.findViewById(ViewIds.tv_dial);
        selectionBar = view.findViewById(ViewIds.ll_add_note);

        optionsButton = view.findViewById(ViewIds.iv_options);
        optionsButton.setOnClickListener(v -> onOptionsClick(v));

        shareLayout = view.findViewById(ViewIds.ll_share);
        deleteLayout = view.findViewById(ViewIds.ll_delete);

        filterButton = view.findViewById(ViewIds.btn_filter);
        filterButton.setText(StringIds.filter_call_records);
        emptyIcon = view.findViewById(ViewIds.iv_empty);

        countText = view.findViewById(ViewIds.tv_count);
        recordingList = view.findViewById(ViewIds.lv_recordings);

        swipeRefresh = view.findViewById(ViewIds.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#0068C1"));

        bottomSheetHandle = view.findViewById(ViewIds.iv_handle);

        bottomSheetLayout = view.findViewById(ViewIds.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);

        bottomSheetToggle = view.findViewById(ViewIds.iv_close_sheet);

        //Initialize recording list
        adapter = new RecordingListAdapter(this, false);
        recordingList.setAdapter(adapter);

        bottomSheetToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomSheet();
            }
        });
        //initialize permission on load
        if (hasRecordAudioPermission(getContext()) || hasReadStoragePermission(getContext()) || hasWriteStoragePermission(getContext())) {
            Log.d("TAG", "scanFiles: ");
            scanFiles();
            permissionLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else
        {
            permissionLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            shouldShowRationale(getActivity(), "PERMISSION");
        }

        permissionPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onRequestPermissionsResult00:");
                // Asks for the whole batch only when at least one permission is missing. The
                // answer goes to the host activity's onRequestPermissionsResult with code 123.
                if (!hasPermissions(getActivity(), permissions)) {
                    Log.d("TAG", "onRequestPermissionsResult1:");
                    ActivityCompat.requestPermissions(getActivity(), permissions, 123);
                }
            }
        });

        //Item select,click listener of recordings list
        recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rows of view type 1 ignore taps. Otherwise a tap toggles selection while selecting,
            // or opens the recording when not. Only the call-record branch checks loading before
            // opening.
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.d("hi test click", "Hello onItemClick >>>>>");
                Object obj = parent.getItemAtPosition(position);
                RecordingBase rec = (RecordingBase) obj;

                if (rec instanceof CallRecord) {
                    CallRecord call = (CallRecord) obj;

                    if (call.getViewType() == 1) {
                        return;
                    }

                    if (actionMode != null && selectionMode) {
                        //Toggle selection
                        toggleSelection(view, position);
                    } else {
                        if (loading) {
                            //Load in progress
                            AppUtils.showMessage(waitMessage, "Please wait...");
                        } else {
                            openRecording(rec, position);
                        }
                    }
                } else if (rec instanceof RecordingInfo) {
                    RecordingInfo call = (RecordingInfo) obj;

                    if (call.getViewType() == 1) {
                        return;
                    }

                    if (actionMode != null && selectionMode) {
                        //Toggle selection
                        toggleSelection(view, position);
                    } else {
                        openRecording(rec, position);
                    }

                }
            }
        });

        //Subscribe for recording selection
        recordingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press on a row of view type 1, or during a load, is refused. The first
                // accepted press enters selection mode and selects the pressed row; later long
                // presses while selecting are consumed without effect.
                Object obj = parent.getItemAtPosition(position);
                RecordingBase rec = (RecordingBase) obj;

                if (rec instanceof CallRecord) {
                    CallRecord call = (CallRecord) obj;

                    if (call == null) {
                        return true;
                    }

                    if (call.getViewType() == 1) {
                        return false;
                    }
                    if (loading) {
                        //Load in progress
                        return false;
                    }
                    if (!selectionMode) {
                        selectionMode = true;

                        enterSelectionMode();
                        //Toggle selection
                        toggleSelection(view, position);
                        // Rebinds every row, so all of them show checkboxes after the switch to
                        // selection mode.
                        adapter.notifyDataSetChanged();

                    }

                } else if (rec instanceof RecordingInfo) {
                    RecordingInfo call = (RecordingInfo) obj;

                    if (call == null) {
                        return true;
                    }

                    if (call.getViewType() == 1) {
                        return false;
                    }

                    if (loading) {
                        //Load in progress
                        return false;
                    }
                    if (!selectionMode) {
                        selectionMode = true;

                        enterSelectionMode();
                        //Toggle selection
                        toggleSelection(view, position);
                        adapter.notifyDataSetChanged();

                    }
                }
                return true;

            }
        });

        //Apply filter/search button click from top with call logs
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays closed while selecting or loading, so the list is not refiltered
                // under a selection or in the middle of a load.
                if (selectionMode || loading) {
                    return;
                }
                showFilterPopup(view);
            }
        });

        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    //Open dial screen
                    refreshHost();
                    // ACTION_DIAL opens the dialer without placing a call. On a device with no
                    // dialer the start throws, and the catch prints the error.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    startActivity(dialIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //Selection share button
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share bar goes through onShareClick, which refuses when nothing is selected.
                onShareClick();
            }
        });

        //Selection delete button
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showOptionsDialog();
            }
        });

        //Selection add note button
        selectionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-note bar, visible only with exactly one row selected, opens the note
                // screen for that row through ProcessSelectedTask.
                processSelected(true);
            }
        });


        // Sets the filter tag to 0, giving the Integer casts in onRecordingsLoaded and
        // showFilterPopup a value.
        applyFilter(CallFilter.RECENT_CALL, 0);

        // Unregistered in onDestroyView, which matches this registration tied to the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listRefreshReceiver,
                new IntentFilter("custom-event-name"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_recordings, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment add its search item through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        //Subscribe for permission response broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("ALLOW_PERMISSIONS");
        // The receiver touches views bound in onViewCreated, so it depends on the view existing
        // when the broadcast arrives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(permissionReceiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A host whose menu already has a search item (the home screen) gets this page's search on
        // that item instead of a second icon.
        if (menu.findItem(ViewIds.action_search) == null) {
            inflater.inflate(MenuIds.menu_search, menu);
        }
        // Whether this method inflated it or the host did, the search item is the one with
        // action_search. Its action view must be a SearchView for the cast below.
        searchItem = menu.findItem(ViewIds.action_search);
        Activity activity = getActivity();
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setPadding(16, 0, 0, 0);
        // Ties the search field to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setOnQueryTextListener(this);
        //Swallow the enter key release on the search field
        searchView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Consumes only the Enter key-up. Every other key returns false and is handled
                // normally.
                v.cancelLongPress();
                return true;
            }
            return false;
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                try {
                    // Collapsing the search brings back the unfiltered recent list. A menu rebuilt
                    // while rows are selected collapses it too, and the selected rows stay.
                    if (!selectionMode) runFilterSearch(CallFilter.RECENT_CALL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        // Registered here rather than in onViewCreated. It needs bottomSheet, which onViewCreated
        // assigns, so the menu has to be built after the view.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                // The handle is hidden when the sheet collapses or hides. Other states leave it as
                // it is.
                if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetHandle.setVisibility(View.GONE);
                    }
                } else {
                    bottomSheetHandle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the stored "PREF_NOTICICATION_COUNT" value to 0 when the fragment is destroyed.
        Prefs.putInt(getContext(), "PREF_NOTICICATION_COUNT", 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listRefreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate, so a recreated view still hears the broadcast.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(permissionReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home screen's Delete, shown while selecting, asks before deleting the selected rows.
        if (item.getItemId() == ViewIds.action_delete) {
            // Consumed here, so the host does not handle the same item again.
            showOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A rebuilt menu gives its new search field the old text back, which is no new query, and
        // one rebuilt while rows are selected must not reload them.
        if (selectionMode || newText.equals(lastQuery)) return true;
        // Example: typing "a", "an", "ann" runs three searches, and a rebuilt menu restoring "ann"
        // is skipped as equal to lastQuery. Clearing the field also runs a search, which returns
        // the whole list.
        lastQuery = newText;
        if (newText.length() > 0) {
            searchRecordings(newText);
        } else if (newText.length() == 0) {
            searchRecordings("");
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // SearchTask.onPostExecute hides this loader when the search ends.
        showLoader();
        searchRecordings(query);
        return true;
    }

    @Override
    public void onRefresh() {
        // With an expanded search holding text, a pull reruns that search over the list already in
        // memory instead of scanning storage. Otherwise it reloads from scratch.
        if (searchItem != null) {
            String query = String.valueOf(((SearchView) searchItem.getActionView()).getQuery());
            boolean empty = TextUtils.isEmpty(query);
            if ((!empty) && searchItem.isActionViewExpanded()) {
                onQueryTextSubmit(query);
                return;
            }
        }

        scanFiles();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RecordedFragmentnew", "Test onResume111.." + pendingRefresh);
        refreshIfPending();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a result from the call player (request 1001) that reports type "delete".
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && "delete".equals(data.getStringExtra("type"))) {
            int pos = data.getIntExtra("pos", -1);
            if (pos > -1) {
                // Removes the row at the position passed to the player, then lowers the total. For
                // example, 5 becomes 4 before the count text is updated.
                adapter.removeItem(pos);
                adapter.notifyDataSetChanged();
                updateCount(--recordingCount);
            }
            // When the last recording is gone, onRefresh reloads, and scanFiles below reloads
            // again, so the list follows what is on storage.
            if (recordingCount == 0) {
                onRefresh();
            }
            scanFiles();
        }
    }

    /**
     * Deletes the file, then removes its MediaStore entry so media listings drop it. A record
     * without a file is left alone.
     */
    protected void deleteRecording(CallRecord data) {
        if (data.file != null) {
            data.file.delete();
            AppUtils.deleteFromMediaStore(getContext(), data.file);
        }
    }

    /**
     * Marks loading, then either loads directly or, while the "IS_FILE_MOVED" preference is unset,
     * sets it and starts the storage scan. The flag is written before the scan runs, so later
     * calls load directly even if this scan stops early.
     */
    protected void scanFiles() {
        Log.d("TAG", "scanFiles1: ");
        loading = true;
        if (Prefs.getBoolean(getContext(), "IS_FILE_MOVED", false)) {
            Log.d("TAG", "scanFilesjfdhdjkf : ");
            loadRecordings();
            return;
        }
        Prefs.putBoolean(getContext(), "IS_FILE_MOVED", true);
        pendingFiles.clear();
        ScanFilesTask scanFilesTask = new ScanFilesTask(this);
        scanFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Shows "<total label>: n" with the label and the number in two colours. Does nothing before
     * the count view exists, and prints any failure, for example getString throwing after the
     * fragment has detached.
     */
    protected void updateCount(int count) {
        try {
            if (countText != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString str1 = new SpannableString(getString(StringIds.total_recordings) + ": ");
                str1.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.count_label, null)), 0, str1.length(), 0);
                builder.append(str1);
                SpannableString str2 = new SpannableString("" + count);
                str2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.count_value)), 0, str2.length(), 0);
                builder.append(str2);
                countText.setText(builder, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point for hosts. It stores the audio-only filter in the tag and runs it, so
     * later reloads keep showing only audio.
     */
    public void showOnlyAudio() {
        CallFilter filter = CallFilter.ONLY_AUDIO;
        applyFilter(filter, filter.ordinal());
        runFilterSearch(filter);
    }

    protected void showRefreshing() {
        loading = true;
        // The flag changes at once, while the spinner change is posted to the view's message queue
        // and runs after the work already queued there.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    protected void hideRefreshing() {
        // Clears loading first, which lets taps, long presses and the filter button work again.
        loading = false;
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Runs the selection walk on the shared pool executor. openNote chooses between opening the
     * note screen and deleting.
     */
    public void processSelected(boolean openNote) {
        ProcessSelectedTask processSelectedTask = new ProcessSelectedTask(this, openNote);
        processSelectedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public void logBottomNav(RelativeLayout removeAds, RelativeLayout removeAds_icon) {
        Log.d("TAG", "callBottomNav called: " + removeAds + "," + removeAds_icon);
    }

    /**
     * Refreshes only if the page is both marked visible to the user and currently shown, so a page
     * prepared off screen does not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isVisible()) {
                refreshIfPending();
            }
        }
    }

    /**
     * One of three single-permission checks. onViewCreated needs any one of them granted to start
     * scanning.
     */
    Boolean hasRecordAudioPermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    Boolean hasReadStoragePermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    Boolean hasWriteStoragePermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rationale query exists from API 23. On older versions this returns false.
     */
    public Boolean shouldShowRationale(Activity context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Deletes only the file. Unlike deleteRecording, it leaves the MediaStore alone.
     */
    protected void deleteAudioFile(RecordingInfo record) {
        if (record.getPath() != null) {
            new File(record.getPath()).delete();
        }

    }

    /**
     * Call records go to the call player for a result. Plain audio opens PlayerActivity with the
     * path under "key_file_path", then asks AdManager for a full-screen ad.
     */
    public void openRecording(RecordingBase recData, int pos) {

        if (recData instanceof CallRecord) {

            CallRecord callData = (CallRecord) recData;
            openCallPlayer(callData, pos);
        } else if (recData instanceof RecordingInfo) {
            RecordingInfo recInfo = (RecordingInfo) recData;
            startActivity(new Intent(getActivity(),
                    PlayerActivity.class).putExtra("key_file_path", recInfo.getPath()));
            AdManager.getInstance().showFullAds(getActivity(), false);

        }

    }

    /**
     * Shows a non-cancellable horizontal progress dialog whose maximum is the number of collected
     * files; for example, 12 files give a bar of 12 steps, advanced one per file. Skipped when
     * there is nothing to move or no activity.
     */
    public void showMovingProgress(String folderPath) {
        int count = pendingFiles.size();
        if (count > 0) {
            Context cx = getActivity();
            if (cx != null) {
                progressDialog = new ProgressDialog(cx);
                progressDialog.setTitle(null);
                progressDialog.setMessage(getResources().getString(StringIds.moving_files) + " " + folderPath);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(count);
                progressDialog.show();
            }
        }
    }


    // Background task to filter and search the loaded recordings
    private static class SearchTask extends AsyncTask<CallFilter, Integer, List<RecordingBase>> {
        private final WeakReference<RecordingListFragment> fragmentRef;
        private String query;
        // Copied on the main thread, so a reload that refills the fragment's list meanwhile
        // leaves this search's rows alone.
        private final List<RecordingBase> recordings;

        SearchTask(RecordingListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            recordings = new ArrayList<>(fragment.recordings);
        }

        SearchTask(RecordingListFragment fragment, String query) {
            this(fragment);
            // Lowercased once, so each row's text only needs lowercasing before the contains test.
            this.query = query.toLowerCase();
        }

        protected List<RecordingBase> doInBackground(CallFilter... filters) {
            RecordingListFragment browse = fragmentRef.get();
            List<RecordingBase> searchList = new ArrayList<>();

            // Each named case keeps only rows of view type 0 of one kind. RECENT_CALL and any
            // filter not listed fall to the default branch.
            switch (filters[0]) {
                case OLDEST_CALL:
                    for (RecordingBase rec : recordings) {
                        if (rec instanceof CallRecord) {
                            CallRecord call = (CallRecord) rec;
                            if (call.getViewType() == 0) {
                                searchList.add(call);
                            }
                        }
                    }

                    // Reverses the loaded order: call records loaded as C, B, A show as A, B, C.
                    Collections.reverse(searchList);

                    break;

                case ONLY_RECEIVED_CALL:

                    for (RecordingBase rec : recordings) {
                        if (rec instanceof CallRecord) {
                            CallRecord call = (CallRecord) rec;
                            if (call.getViewType() == 0) {
                                // The direction is derived from the file name when details were
                                // never loaded. The copied list shares the record objects, so the
                                // derived value stays on the record for later filters.
                                if (!call.detailsLoaded) {
                                    call.incoming = AppUtils.isIncoming(call.file.getName());
                                }
                                if (call.incoming) {
                                    Log.d("TAG", "doInBackground123456: " + call.number);
                                    searchList.add(call);
                                }
                            }
                        }
                    }

                    break;

                case ONLY_DIALED_CALL:
                    for (RecordingBase rec : recordings) {
                        if (rec instanceof CallRecord) {
                            CallRecord call = (CallRecord) rec;
                            if (call.getViewType() == 0) {
                                if (!call.detailsLoaded) {
                                    call.incoming = AppUtils.isIncoming(call.file.getName());
                                }
                                if (!call.incoming) {
                                    searchList.add(call);
                                }
                            }
                        }
                    }

                    break;

                case ONLY_FAVORITE_CALL:
                    for (RecordingBase rec : recordings) {
                        if (rec instanceof CallRecord) {
                            CallRecord call = (CallRecord) rec;
                            if (call.getViewType() == 0) {
                                // The favourite state is read from the file name every time,
                                // without the detailsLoaded check that the direction filters use.
                                call.favorite = AppUtils.isFavorite(call.file.getName());
                                if (call.favorite) {
                                    searchList.add(call);
                                }
                            }
                        }
                    }

                    break;

                case ONLY_AUDIO:
                    Log.d("SearchingAsyncTask", "Test onPostExecute SearchRecordingAsyncTask  " + recordings);
                    for (RecordingBase rec : recordings) {
                        if (rec instanceof RecordingInfo) {
                            RecordingInfo call = (RecordingInfo) rec;
                            if (call.getViewType() == 0) {
                                searchList.add(call);
                            }
                        }
                    }

                    break;

                case ONLY_CALL_RECORD:

                    for (RecordingBase rec : recordings) {
                        if (rec instanceof CallRecord) {
                            CallRecord call = (CallRecord) rec;
                            if (call.getViewType() == 0) {
                                searchList.add(call);
                            }
                        }
                    }

                    break;

                default:
                    // An empty query returns the copy as it is, rows added by copyWithAds
                    // included, and reports recordingCount as the total. This return skips the
                    // count and ad steps below.
                    if (TextUtils.isEmpty(query) && browse != null) {
                        System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan recent " + recordings.size());

                        publishProgress(browse.recordingCount);
                        return recordings;
                    }

                    List<RecordingBase> stampList = recordings;
                    if (stampList != null) {
                        for (RecordingBase rec : stampList) {
                            if (rec instanceof CallRecord) {
                                CallRecord callT = (CallRecord) rec;
                                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan recent " + callT.name + "  " + callT.duration);
                                if (callT.getViewType() == 0) {
                                    StringBuilder filterStr = new StringBuilder();
                                    if (!callT.detailsLoaded) {
                                        // Details are loaded on the worker thread with the
                                        // fragment's context, so the name and note can be matched.
                                        AppUtils.loadCallDetails(browse.getContext(), callT);
                                    }
                                    filterStr.append(callT.name);
                                    filterStr.append(callT.number);
                                    filterStr.append(callT.note);
                                    // Splits the query on spaces and keeps a row if any word
                                    // occurs in the name, number and note run together. For name
                                    // "Jo", number "123" and an empty note the text is "jo123", so
                                    // "ann jo" matches through "jo", and even "o1" matches across
                                    // the join.
                                    String[] arr = query.split(" ");
                                    for (String q : arr) {
                                        if (filterStr.toString().toLowerCase().contains(q)) {
                                            searchList.add(callT);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
            int count = searchList.size();

            // Reports the count first. For zero it also sends the marker -10, which
            // onProgressUpdate turns into a "no recordings found" message.
            publishProgress(count);
            if (count == 0) {
                publishProgress(-10);
            }

            // When list ads are on, the result is copied through copyWithAds. An empty result
            // stays empty.
            if (AdUtils.listAdsEnabled.equals("1")) {
                List<RecordingBase> ad_injected_list = new ArrayList<>();
                if (searchList.size() > 0) {
                    AppUtils.copyWithAds(searchList, ad_injected_list, RecordingBase.class);
                }
                return ad_injected_list;
            } else {
                return searchList;
            }
        }

        protected void onPostExecute(List<RecordingBase> recList) {
            super.onPostExecute(recList);
            // Runs on the main thread: it stops the spinner, hides the loader if the fragment is
            // still attached, then hands the rows to the adapter.
            RecordingListFragment browse = fragmentRef.get();

            //Load complete
            browse.hideRefreshing();
            // A submitted query showed the loader.
            if (browse.isAdded()) browse.hideLoader();

            browse.setRecordings(recList);

            for (RecordingBase p : recList) {
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan post     " + p + "");
                if (p instanceof CallRecord) {
                    CallRecord callRecord = (CallRecord) p;
                    System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan post 111 " + callRecord.name + "  " + callRecord.date);
                } else {
                    System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan post audio " + p);
                }
            }
            recList.size();

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Sets loading before the search starts, so tapping a call record shows the wait
            // message until onPostExecute.
            fragmentRef.get().showRefreshing();
        }

        @Override
        protected void onProgressUpdate(Integer... result) {
            super.onProgressUpdate(result);
            int count = result[0];
            // -10 is the no-results marker from doInBackground. Any other value is the total to
            // show.
            if (count == -10) {
                fragmentRef.get().showMessage(StringIds.no_recordings_found);
            } else {
                fragmentRef.get().updateCount(count);
            }
        }

    }

    //Background task to scan storage for pending recording files
    private static class ScanFilesTask extends AsyncTask<String, Void, String> {
        private final WeakReference<RecordingListFragment> fragmentRef;

        private ScanFilesTask(RecordingListFragment fragment) {
            Log.d("TAG", "scanFilesjfdhdjkf 222: ");
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... params) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File folder = new File(root);
            // listFiles returns null when the root cannot be read, and the loop is then skipped.
            File[] files = folder.listFiles();

            if (fragmentRef.get() != null && files != null) {
                //Loop through files on storage
                for (File file : files) {
                    if (file.isDirectory()) {
                        fragmentRef.get().scanDirectory(file);
                    } else {
                        fragmentRef.get().collectPendingFile(file);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (fragmentRef.get() != null) {
                // Stops the spinner started in onPreExecute before the move and the load begin.
                fragmentRef.get().swipeRefresh.setRefreshing(false);
                fragmentRef.get().moveScannedFiles();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Skips the spinner when the fragment or its view is gone.
            if (fragmentRef.get() == null || fragmentRef.get().swipeRefresh == null) {
                return;
            }
            //Show progress bar while files loading
            fragmentRef.get().swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    fragmentRef.get().swipeRefresh.setRefreshing(true);
                }
            });
        }
    }

    // Background task to share selected recordings
    private static class ShareTask extends AsyncTask<String, Void, ArrayList<Uri>> {
        private final WeakReference<RecordingListFragment> fragmentRef;

        private ShareTask(RecordingListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<Uri> doInBackground(String... params) {
            ArrayList<Uri> files = new ArrayList<>();

            RecordingListFragment browse = fragmentRef.get();
            List<RecordingBase> recList = browse.adapter.getItems();
            for (int i = 0; i < recList.size(); i++) {
                if (browse.adapter.selected[i]) {
                    RecordingBase rec = recList.get(i);
                    if (rec instanceof CallRecord) {
                        CallRecord record = (CallRecord) rec;
                        if (record != null && record.file != null) {
                            File file = record.file;
                            // The authority is the package name plus ".provider", for example
                            // "app.pkg.provider" for package "app.pkg". It must match a
                            // FileProvider declared in the manifest, and a file outside that
                            // provider's configured paths makes getUriForFile throw
                            // IllegalArgumentException.
                            files.add(FileProvider.getUriForFile(fragmentRef.get().getContext(),
                                    fragmentRef.get().getContext().getPackageName() + ".provider", file));
                        }
                    } else if (rec instanceof RecordingInfo) {
                        RecordingInfo record = (RecordingInfo) rec;
                        if (rec != null) {

                            File file = new File(record.getPath());
                            files.add(FileProvider.getUriForFile(fragmentRef.get().getContext(),
                                    fragmentRef.get().getContext().getPackageName() + ".provider", file));
                        }
                    }


                }
            }

            return files;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> files) {
            super.onPostExecute(files);
            fragmentRef.get().hideLoader();

            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
                if (fragmentRef.get().getActivity() instanceof DashBoardActivityNew) {
                    ((DashBoardActivityNew) fragmentRef.get().getActivity()).getSupportActionBar().show();
                }
            }

            // AppUtils.shareFiles gets the full list, so several rows go out in one share.
            AppUtils.shareFiles(fragmentRef.get().getContext(), files);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().refreshData();
        }
    }

    //Background task to delete marked recordings
    private static class DeleteTask extends AsyncTask<String, CallRecord, String> {
        private final WeakReference<RecordingListFragment> fragmentRef;

        private DeleteTask(RecordingListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... params) {
            RecordingListFragment browse = fragmentRef.get();

            List<RecordingBase> records = new ArrayList<>();
            // Copies the list first and then clears it, so the loop rebuilds recordings from the
            // copy in the original order.
            records.addAll(browse.recordings);
            browse.recordings.clear();

            for (RecordingBase record : records) {
                if (record instanceof CallRecord) {
                    CallRecord crl = (CallRecord) record;
                    if (crl.markedForDelete) {
                        crl.file.delete();

                        browse.recordings.remove(crl);

                    } else {
                        browse.recordings.add(crl);
                    }
                } else if (record instanceof RecordingInfo) {
                    RecordingInfo crl = (RecordingInfo) record;
                    new File(crl.getPath()).delete();

                    browse.recordings.remove(crl);
                }
            }

            records.clear();
            return "delete";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Goes through onRecordingsLoaded, so the views and the current filter refresh from
            // the rebuilt list.
            fragmentRef.get().onRecordingsLoaded(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and sets loading for the length of the delete.
            fragmentRef.get().showRefreshing();
        }
    }

    // Action mode callback for multi-selection of recordings
    private static class SelectionCallback implements ActionMode.Callback {
        RecordingListFragment fragment;
        final int menuResId;
        CheckBox selectAllBox;
        /**
         * Set by toggleSelection around its own setChecked, so that change does not run selectAll.
         * The listener resets it after each change.
         */
        boolean ignoreCheckChange = false;

        public SelectionCallback(RecordingListFragment fragment, int menuResId) {
            this.fragment = fragment;
            this.ignoreCheckChange = false;

            this.menuResId = menuResId;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

            //Share selected items
            if (item.getItemId() == ViewIds.action_share) {
                // Share goes through onShareClick, which refuses when nothing is selected.
                fragment.onShareClick();
                return false;
            } else if (item.getItemId() == ViewIds.action_select_all) {
                //Select all action button click handled by checkbox change event
                return false;
            } else if (item.getItemId() == ViewIds.action_upload) {
                ((DriveFragment2) fragment).uploadSelected();
            } else {
                // Any other item opens the delete confirmation dialog.
                fragment.showOptionsDialog();
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(menuResId, menu);
            // The select-all item's action view must be a CheckBox for this cast.
            selectAllBox = (CheckBox) menu.findItem(ViewIds.action_select_all).getActionView();
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (!ignoreCheckChange) {
                        // A user tap selects or clears every row. A change made by toggleSelection
                        // is skipped because of the flag.
                        fragment.selectAll(checked);
                    }
                    ignoreCheckChange = false;
                }
            });
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs whenever the mode ends, whether through Back, the done button or finish() from
            // the tasks, so the selection state is reset each time.
            fragment.exitSelectionMode();

            if (fragment.getActivity() instanceof DashBoardActivityNew) {
                ((DashBoardActivityNew) fragment.getActivity()).getSupportActionBar().show();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // For the DriveFragment2 subclass, the share item is hidden and the upload item shown.
            if (fragment instanceof DriveFragment2) {
                menu.findItem(ViewIds.action_share).setVisible(false);
                menu.findItem(ViewIds.action_upload).setVisible(true);
            }


            return false;
        }
    }

    /**
     * Moves each collected file into the recordings folder on the pool executor, reporting
     * progress per file. It then dismisses the dialog and loads the recordings.
     */
    private static class MoveFilesTask extends AsyncTask<String, Integer, String> {
        private final WeakReference<RecordingListFragment> fragmentRef;

        private final String folderPath;


        private MoveFilesTask(RecordingListFragment fragment, String folderPath) {
            fragmentRef = new WeakReference<>(fragment);
            this.folderPath = folderPath;
        }

        @Override
        protected String doInBackground(String... params) {

            //move or copy sounds recording files
            if (fragmentRef.get().pendingFiles.size() > 0) {
                File outDir = new File(params[0]);
                // Creates the folder and any missing parents. A folder that already exists is left
                // as it is.
                outDir.mkdirs();

                File currentFile;
                File newFile;

                int progress = 0;
                for (Iterator<File> i = fragmentRef.get().pendingFiles.iterator(); i.hasNext(); ) {
                    currentFile = i.next();

                    // Keeps the file name, so each file lands in the folder under the same name.
                    newFile = new File(params[0] + File.separator + currentFile.getName());
                    // renameTo can fail, for example across file systems. In that case the file is
                    // copied with AppUtils.copyFile instead.
                    boolean moved = currentFile.renameTo(newFile);

                    if (!moved) {
                        AppUtils.copyFile(currentFile, newFile);
                    }
                    //Progress update in UI
                    progress = progress + 1;

                    publishProgress(progress);

                    //Sleep
                    try {
                        // Pauses 10 ms per file, so 100 files add about one second.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failed dismissal, for example when no dialog was created, is ignored so the
                // load still runs.
                fragmentRef.get().progressDialog.dismiss();
            } catch (Exception e) {
            }
            fragmentRef.get().loadRecordings();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (fragmentRef.get() == null) {
                return;
            }

            // Creates the dialog late if it was missed at the start, for example when no activity
            // was attached then. If there is still no dialog, the step is dropped.
            if (fragmentRef.get().progressDialog == null) {
                fragmentRef.get().showMovingProgress(folderPath);
            }

            if (fragmentRef.get().progressDialog == null) {
                return;
            }
            fragmentRef.get().progressDialog.incrementProgressBy(1);
        }
    }

}
