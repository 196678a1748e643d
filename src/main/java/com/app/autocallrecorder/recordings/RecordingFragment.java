/*
 * Lists the device's call recordings with pull-to-refresh, filtering, search, playback, sharing
 * and deletion. scanRecordings either runs a one-time ScanTask and MoveFilesTask, which gather
 * files whose path contains a marker and move them into the recordings folder, or goes straight to
 * loadRecords. loadRecords fills records from RecordManager, and updateEmptyState then re-applies
 * the current filter through FilterTask, whose result the adapter shows. A long press starts an
 * action mode in which selectedCount and the adapter's selected flags are kept in step for the
 * share and delete tasks. Background tasks reach the fragment through a WeakReference and report
 * back on the main thread.
 */
package com.app.autocallrecorder.recordings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.activities.BaseHomeActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.autocallrecorder.activities.TabbedActivity;
import com.app.autocallrecorder.adapters.CallListAdapter;
import com.app.autocallrecorder.enums.CallFilter;
import com.app.autocallrecorder.enums.HomeMenuItem;
import com.app.autocallrecorder.listeners.RecordsListener;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import app.recorder.RecordManager;
import com.app.drive.DriveFragment;
import com.app.drive.DriveFragment2;
import com.app.drive.GoogleDriveShareActivity;

import engine.app.analytics.AnalyticsKt;
import engine.app.ads.utils.AdUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own pull-to-refresh and search-query listener. Code paths check instanceof
 * DriveFragment2 to hide the filter button and to swap share for trash in the selection menu, so
 * the same list logic also serves that subclass.
 */
public class RecordingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    /**
     * Static, so it is shared by every instance. refreshIfPending reads it from onResume and from
     * setUserVisibleHint and clears it before calling onRefresh, so each time it is set to true it
     * causes at most one refresh.
     */
    public static boolean pendingRefresh = false;

    /**
     * Passed to setColorSchemeColors for the pull-to-refresh spinner in onViewCreated.
     */
    private final int[] refreshColors = {Color.parseColor("#0068C1")};

    /**
     * Holds the full loaded list, with ad entries mixed in when listType is "1". The adapter shows
     * the filtered result built from it by FilterTask. Entries whose getViewType() is not 0 are
     * skipped by filters, selection counts and deletes.
     */
    protected List<CallRecord> records = new ArrayList<>();
    /**
     * Besides the displayed rows, it exposes a selected boolean array indexed by adapter position,
     * which toggleItem writes and the delete and share tasks read.
     */
    protected CallListAdapter adapter;
    /**
     * Non-null only between onSelectionStarted and onSelectionEnded. Tasks call finish on it,
     * which leads to onSelectionEnded through the callback.
     */
    protected ActionMode actionMode;
    private TextView statusText;
    private ListView listView;
    private TextView countText;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Size of the last list delivered by RecordManager, not counting ad entries. FilterTask
     * publishes it for an unfiltered view, and onActivityResult decrements it when the player
     * deletes a record.
     */
    private int recordCount = 0;
    /**
     * Copied from the loader's hasMoreLoad flag. While true, each updateEmptyState shows the
     * too-many-files dialog.
     */
    private boolean hasMore = false;
    private boolean selectionMode = false;
    /**
     * Set by showLoading and scanRecordings and cleared by hideLoading. While true, item clicks
     * only show a wait message, and long presses and the filter button do nothing.
     */
    private boolean loading = false;
    private ProgressDialog progressDialog;
    /**
     * Filled by ScanTask on a background thread and then read by MoveFilesTask. scanRecordings
     * clears it before each scan.
     */
    private List<File> callerIdFiles = new ArrayList<>();
    private SelectionCallback selectionCallback;
    /**
     * Number of checked call rows. toggleItem adjusts it by one, selectAll recounts it, and
     * onSelectionEnded resets it to 0.
     */
    private int selectedCount;
    private TextView dialButton;
    /**
     * Its tag holds the Integer index of the active filter, set by setFilterLabel.
     * showFilterDialog reads it to pre-check an option, and updateEmptyState reads it to re-run
     * the same filter.
     */
    private Button filterButton;
    private MenuItem searchItem;
    private SearchView searchView;
    private ImageView emptyImage;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static RecordingFragment newInstance(int sectionNumber) {
        // Putting the section number in an arguments Bundle keeps it available after the system
        // re-creates the fragment.
        RecordingFragment fragment = new RecordingFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void shareToDrive() {
        // ShareDriveTask fills in missing numbers and names for the selected rows, then opens the
        // Drive share screen with them.
        ShareDriveTask shareDriveTask = new ShareDriveTask(this);
        shareDriveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    private void shareFiles() {
        // ShareFilesTask turns the selected rows into file URIs and passes them to
        // AppUtils.shareFiles.
        new ShareFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    // Delete methods
    private void showDeleteConfirm() {
        // Creates and shows a delete confirmation dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // The Delete button goes through onDeleteConfirmed to DeleteTask, which deletes the files
        // of every selected call row.
        builder.setMessage(getResources().getString(R.string.delete_call_records_msg));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.delete), (dialog, id) -> onDeleteConfirmed(dialog, id));
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        // Taps outside the dialog don't close it. Because setCancelable is true, the back key
        // still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Each option starts its task and then closes the dialog. The tasks themselves end the action
     * mode once they finish.
     */
    private void showShareDialog() {
        // Creates and shows the share options dialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View contentView = inflater.inflate(R.layout.content_share, null, false);
        (contentView.findViewById(R.id.share_to_drive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToDrive();
                dialog.dismiss();
            }
        });
        (contentView.findViewById(R.id.share_as_files)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFiles();
                dialog.dismiss();
            }
        });
        dialog.setView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showFilterDialog() {

        // The tag must already hold an Integer. setFilterLabel sets it during onViewCreated,
        // before the button can be tapped.
        int checked = (int) filterButton.getTag();

        Context ctx = getActivity();
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(ctx,
                R.layout.radio_item, getResources().getStringArray(R.array.call_filter_options));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.filter_by))
                .setSingleChoiceItems(listAdapter, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.cancel();
                        selectFilter(item);
                    }
                }).setView(getBottomView());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void runFilter(CallFilter option) {
        // Runs FilterTask without a query. For an option that has no case of its own, such as
        // RECENT_CALL, the task's default branch then returns the whole records list.
        new FilterTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
    }

    private void selectFilter(int selected) {
        // For example, selected 2 picks CallFilter.values()[2]. An index outside the enum's range
        // throws. The same index is stored as the button tag, so the next dialog pre-checks that
        // option.
        CallFilter filter = CallFilter.values()[selected];
        setFilterLabel(filter, selected);
        runFilter(filter);
    }

    private void addIfCallerIdFile(File currentFile) {
        // Matches against the whole absolute path. A file also qualifies when only one of its
        // parent folders has the marker in its name.
        if (currentFile.getAbsolutePath().contains("CallerId_Acrcall-channel1-")) {
            callerIdFiles.add(currentFile);
        }
    }

    /**
     * Invoked from both onResume and setUserVisibleHint, so a pending refresh runs as soon as
     * either event happens.
     */
    private void refreshIfPending() {

        if (RecordingFragment.pendingRefresh) {
            RecordingFragment.pendingRefresh = false;
            RecordingFragment.this.onRefresh();
        }
    }

    private void deleteSelected() {
        // DeleteSelectedTask removes every record flagged markedForDelete, then calls
        // updateEmptyState. The hasMore dialog's delete-all button uses this path.
        new DeleteSelectedTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Called from SelectionCallback.onDestroyActionMode, so it runs however the action mode ends,
     * whether from the back key or from a task calling finish. It unchecks every row, turns
     * pull-to-refresh back on and tells a TabbedActivity host to leave selection mode.
     */
    private void onSelectionEnded() {

        DriveFragment.navigating = false;
        selectedCount = 0;
        adapter.setSelectionMode(false);
        adapter.selectAll(false);
        selectionMode = false;
        actionMode = null;
        swipeRefresh.setEnabled(true);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof TabbedActivity) {
            ((TabbedActivity) activity).exitSelectionMode();
        }

    }

    /**
     * The adapter is put into selection mode before startActionMode, which creates the select-all
     * checkbox in onCreateActionMode. Pull-to-refresh is disabled so the list can't be reloaded
     * while selection flags refer to its positions. The long-press handler toggles the first row
     * right after this.
     */
    private void onSelectionStarted() {
        DriveFragment.navigating = true;
        adapter.setSelectionMode(true);
        selectionCallback = new SelectionCallback(this, R.menu.selection_menu);
        actionMode = getActivity().startActionMode(selectionCallback);
        swipeRefresh.setEnabled(false);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof TabbedActivity) {
            ((TabbedActivity) activity).enterSelectionMode();
        }
        this.updateTitle(selectedCount);
    }

    private void showBanner(View v) {
        // All of this runs only when isAdFree() returns true. Each run adds one to
        // PREF_APP_LAUNCH_COUNT.
        if (isAdFree()) {
            LinearLayout admobView = v.findViewById(R.id.adview3);
            try {
                int adCount = (Prefs.getInt(getActivity(),
                        "PREF_APP_LAUNCH_COUNT", 0)) + 1;
                Prefs.putInt(getActivity(), "PREF_APP_LAUNCH_COUNT", adCount);
                // bannerType is parsed as a number. 1 adds the bottom view, 2 the top view, 3
                // hands the container to attachContainer, and any other number hides it. A value
                // that fails to parse, or any other exception, falls back to the bottom view.
                if (Integer.parseInt(AdUtils.bannerType) == 1) {
                    admobView.addView(getBottomView());
                    admobView.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(AdUtils.bannerType) == 2) {

                    admobView.addView(getTopView());
                    admobView.setVisibility(View.VISIBLE);

                } else if (Integer.parseInt(AdUtils.bannerType) == 3) {

                    attachContainer(admobView);
                    admobView.setVisibility(View.VISIBLE);

                } else {
                    admobView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                admobView.addView(getBottomView());
                admobView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Called by the confirm dialog's positive button. The dialog is dismissed before the
     * background delete starts.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int id) {
        if (dialog != null)
            dialog.dismiss();
        // Deletes selected records
        deleteSelectedRecords();
    }

    private void loadRecords() {

        // Starts a load and registers a one-shot listener.
        RecordManager.getInstance().load(getContext());
        RecordManager.getInstance().addListener(new RecordsListener() {
            @Override
            public void onRecordsLoaded(List<CallRecord> records, boolean hasMoreLoad) {

                RecordingFragment.this.hasMore = hasMoreLoad;
                // Counts only the loader's own records, so later ad entries don't change the
                // count.
                recordCount = records.size();
                if (recordCount > 0) {
                    // When listType is "1", items are copied into this list by AppUtils.copyWithAds.
                    // Otherwise the list is cleared and refilled. Both branches keep the same list
                    // object, which FilterTask reads through ctx.records.
                    if (AdUtils.listType.equals("1")) {
                        AppUtils.copyWithAds(records, RecordingFragment.this.records, CallRecord.class);
                    } else {
                        RecordingFragment.this.records.clear();
                        RecordingFragment.this.records.addAll(records);
                    }
                } else {
                    RecordingFragment.this.records.clear();
                }

                // Reached on both branches, so the empty view, the filter button and the
                // re-applied filter always reflect the new contents.
                updateEmptyState(null);
                // The listener removes itself after its first delivery, so each loadRecords call
                // handles exactly one result and listeners don't pile up over repeated refreshes.
                RecordManager.getInstance().removeListener(this);
            }
        });
    }


    private void moveCallerIdFiles() {

        // When the scan found nothing to move, the records load at once and no progress dialog
        // appears.
        if (callerIdFiles.size() <= 0) {
            loadRecords();
            return;
        }

        String basePath = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
        // The show-file pref defaults to false, so by default the files are hidden.
        boolean fileHidden = !Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
        showMoveProgress(basePath);

        // The destination is the base path plus Recordings, with a leading dot when hidden. For
        // example, base /sdcard/Calls gives /sdcard/Calls/.Recordings by default and
        // /sdcard/Calls/Recordings when the pref is true. MoveFilesTask calls loadRecords when it
        // finishes.
        new MoveFilesTask(this, basePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, basePath + File.separator + (fileHidden ? "." : "") + "Recordings");
    }

    private void updateEmptyState(String result) {

        // Called after a load and after DeleteSelectedTask, so the spinner is stopped here in both
        // cases.
        hideLoading();
        if (records != null && records.size() > 0) {
            emptyView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
        // Re-runs the filter the user last picked on the fresh records, which also updates the
        // adapter and the count text.
        selectFilter((Integer) filterButton.getTag());

        // While hasMore is set, the dialog reappears on every call until the user picks delete-all
        // or the loader stops reporting more.
        if (hasMore) {
            try {
                final Dialog dialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.dialog_more_than_1000_show_files_txt))
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // No asks a BaseHomeActivity host to refresh. Other hosts
                                        // only get the dialog closed.
                                        dialog.cancel();
                                        if (getActivity() instanceof BaseHomeActivity) {
                                            ((BaseHomeActivity) getActivity()).refresh();
                                        }

                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.delete_all),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        // hasMore is cleared before deleteSelected because
                                        // DeleteSelectedTask ends in updateEmptyState. Without
                                        // this, that call would show the dialog again.
                                        hasMore = false;
                                        deleteSelected();
                                    }
                                });
                dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } catch (Exception ignored) {
            }

        }
    }

    private void openPlayer(CallRecord record,
                            int position) {
        Intent playerIntent = new Intent(getActivity(), CallPlayerActivity.class);
        playerIntent.putExtra("call_data", record);
        playerIntent.putExtra("pos", position);
        // Request code 1001 and the pos extra let onActivityResult find and remove this row if the
        // player reports a delete.
        startActivityForResult(playerIntent, 1001);
    }

    private void collectFiles(File f) {
        // Walks the tree depth first on the scan's background thread. Folders whose listFiles()
        // returns null, for example because they can't be read, are skipped, as are empty ones.
        if (f == null)
            return;

        File[] files = f.listFiles();

        if (files == null || files.length <= 0)
            return;

        for (File inFile : files) {
            if (inFile.isDirectory()) {
                // Search child directory as well.
                collectFiles(inFile);
            } else {
                // Do in this directory
                addIfCallerIdFile(inFile);
            }
        }
    }

    private void searchRecords(String text) {
        // A search always runs on the full list. The label is reset to RECENT_CALL, which has no
        // case in FilterTask, so the query is handled in the task's default branch.
        CallFilter option = CallFilter.RECENT_CALL;
        setFilterLabel(option, 0);
        // Leading and trailing spaces are trimmed here. FilterTask also lowercases the text before
        // matching.
        new FilterTask(this, text.trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, option);
    }

    private void selectAll(boolean isChecked) {
        // Counts only call rows (view type 0), so ad rows never add to the title. For example, 5
        // rows with one ad row give "4 Selected".
        if (isChecked) {

            selectedCount = 0;

            for (CallRecord record : this.adapter.getRecords()) {
                if (record.getViewType() == 0) {
                    selectedCount += 1;
                }
            }
        } else {
            selectedCount = 0;
        }
        this.updateTitle(selectedCount);
        adapter.selectAll(isChecked);
    }

    // Selection state methods

    private void toggleItem(View view, int positon) {
        // Uses the row view's holder, so the view must come from CallListAdapter. The flag in
        // adapter.selected and the checkbox state are flipped together.
        CallListAdapter.CallViewHolder holder = (CallListAdapter.CallViewHolder) view.getTag();
        boolean isChecked = !holder.selectionBox.isSelected();
        adapter.selected[positon] = isChecked;
        holder.selectionBox.setSelected(isChecked);
        if (isChecked) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        this.updateTitle(selectedCount);
        // Keeps the select-all checkbox in step: it ends up checked when selectedCount reaches
        // adapter.getCount(), for example 3 of 3. ignoreCheckChange stops that programmatic
        // setChecked from calling selectAll back.
        if (actionMode != null && selectionCallback != null && selectionCallback.selectAllBox != null) {
            selectionCallback.ignoreCheckChange = true;
            selectionCallback.selectAllBox.setChecked(selectedCount >= adapter.getCount());
            // Reset here as well because setChecked with an unchanged value fires no callback. The
            // listener's own reset would then never run, and the flag would swallow the user's
            // next tap.
            selectionCallback.ignoreCheckChange = false;
        }
    }

    private void setAdapterItems(List<CallRecord> data) {
        // Guards calls that can arrive before onViewCreated has created the adapter.
        if (adapter != null)
            adapter.setRecords(data);
    }

    // changes actionMode title
    private void updateTitle(int n) {
        if (actionMode != null) {
            // Uses the selectedCount field, giving titles like "3 Selected".
            actionMode.setTitle("" + selectedCount + " Selected");
        }
    }

    private void setFilterLabel(CallFilter option, int pos) {

        // Builds a gray "Filter by" prefix followed by the underlined filter name. Any exception
        // is only printed, leaving the old label and tag in place.
        try {
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder();

            SpannableString m1 = new SpannableString(getResources().getString(R.string.filter_by) + "  ");
            m1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, m1.length(), 0);
            ssBuilder.append(m1);

            String name = "";
            switch (option) {
                case RECENT_CALL:
                    name = getString(R.string.all_calls);
                    break;
                case OLDEST_CALL:
                    name = getString(R.string.reverse_all_calls);
                    break;
                case ONLY_DIALED_CALL:
                    name = getString(R.string.outgoing_calls);
                    break;
                case ONLY_FAVORITE_CALL:
                    name = getString(R.string.favorite_calls);
                    break;
                case ONLY_RECEIVED_CALL:
                    name = getString(R.string.incoming_calls);
                    break;
            }

            SpannableString m2 = new SpannableString(name);
            m2.setSpan(new UnderlineSpan(), 0, m2.length(), 0);
            ssBuilder.append(m2);
            // The tag is set even for an option with no case above. Such an option shows an empty
            // name.
            filterButton.setTag(pos);
            filterButton.setText(ssBuilder, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showLoading() {
        loading = true;
        // The loading flag changes at once, but the spinner change is posted to the view's queue,
        // so it happens later on the main thread.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    protected void hideLoading() {
        loading = false;
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    public void deleteSelectedRecords() {
        // Deletes the rows flagged in adapter.selected. Not the same as deleteSelected, which acts
        // on records flagged markedForDelete.
        new DeleteTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    protected void deleteRecord(CallRecord record) {
        // Runs on DeleteTask's background thread. After the file is deleted, its MediaStore entry
        // is removed too, so media apps stop listing it. Records with no file are skipped.
        if (record.file != null) {
            record.file.delete();
            AppUtils.deleteFromMediaStore(getContext(), record.file);
        }
    }

    @Override
    public void onRefresh() {

        // While the search view is expanded with text in it, a pull-to-refresh re-runs that search
        // instead of rescanning, so filtered results stay filtered.
        if (searchItem != null) {
            String text = String.valueOf(((SearchView) searchItem.getActionView()).getQuery());
            if (!TextUtils.isEmpty(text) && searchItem.isActionViewExpanded()) {
                onQueryTextSubmit(text);
                return;
            }
        }

        scanRecordings();
    }

    public void onRecordClicked(CallRecord record, int position) {
        openPlayer(record, position);
    }

    /**
     * The bar's maximum is the number of files to move. MoveFilesTask then adds one per moved
     * file, so 12 files go from 0 to 12. Nothing is shown when there are no files or the fragment
     * has no activity.
     */
    public void showMoveProgress(String basePath) {

        int count = callerIdFiles.size();

        if (count > 0) {

            FragmentActivity ctx = getActivity();
            if (ctx != null) {
                progressDialog = new ProgressDialog(ctx);
                progressDialog.setTitle(null);
                progressDialog.setMessage("" + getResources().getString(R.string.move_calls_txt) + " " + basePath);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(count);
                progressDialog.show();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a 1001 result with RESULT_OK and type "delete" is handled. The row is removed at
        // the position the player sent back.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK
                && "delete".equals(intent.getStringExtra("type"))) {
            int selectedPosition = intent.getIntExtra("pos", -1);
            if (selectedPosition > -1) {
                adapter.removeRecord(selectedPosition);
                updateCount(--recordCount);
            }
            // Once the last record is gone (for example recordCount 1 becomes 0), a full refresh
            // shows the empty state.
            if (recordCount == 0)
                this.onRefresh();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run and the search item would not
        // exist.
        setHasOptionsMenu(true);
    }

    /**
     * Add the search menu action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the options menu from XML
        inflater.inflate(R.menu.search_menu, menu);

        // Get the search menu action item.
        searchItem = menu.findItem(R.id.action_search);

        // Get SearchView object.
        Activity context = getActivity();
        // The searchable configuration comes from the host activity's component. Query changes and
        // submits come back to this fragment as the OnQueryTextListener.
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();

        // Get SearchableInfo.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(context.getComponentName());
        // Add the searchable configuration to the SearchView.
        searchView.setSearchableInfo(searchableInfo);
        // Add listener to listen search event.
        searchView.setOnQueryTextListener(this);

        // Consumes the Enter key-up so the view doesn't handle it further. Searches run through
        // onQueryTextChange and onQueryTextSubmit.
        searchView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    v.cancelLongPress();
                    return true;
                }
            }
            return false;
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Reset the filter when collapsed
                runFilter(CallFilter.RECENT_CALL);
                // Collapsing the search runs FilterTask with no query, which restores the full
                // list. The label already shows RECENT_CALL from searchRecords.
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recordings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The counter pref is reset to 0 whenever this fragment is destroyed.
        Prefs.putInt(getContext(), "PREF_NOTICICATION_COUNT", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        // Opens the tools screen on the backup section. The event still goes to super afterwards.
        if (itemId == R.id.menu_drive) {
            AnalyticsKt.logEventWithValue(getActivity(), "RecordingFragmentDrive", "Click_On_Drive_From_Recording");
            Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
            intent.putExtra("type", HomeMenuItem.BACKUP.name());
            getActivity().startActivity(intent);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Queries of 1 to 3 characters are ignored. For example, "ab" does nothing, "abcd"
        // searches, and clearing the field shows everything again.
        if (newText.length() > 3)
            searchRecords(newText);
        else if (newText.length() == 0)
            searchRecords("");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The loader shown here is hidden by FilterTask.onPostExecute once the search result is in
        // place.
        showLoader();
        searchRecords(query);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfPending();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset because the view is being rebuilt, and no action mode belongs to the new list.
        selectionMode = false;
        statusText = view.findViewById(R.id.status_text);
        dialButton = view.findViewById(R.id.dial);
        filterButton = view.findViewById(R.id.filter);
        filterButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter), null);
        emptyView = view.findViewById(R.id.empty_view);
        emptyImage = view.findViewById(R.id.empty_image);
        countText = view.findViewById(R.id.call_count_text);
        listView = view.findViewById(R.id.list);
        swipeRefresh = view.findViewById(R.id.refresh_list);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(refreshColors);
        // The flag tells the adapter whether it is serving the DriveFragment2 subclass.
        this.adapter = new CallListAdapter(this, this instanceof DriveFragment2);
        listView.setAdapter(adapter);

        // Set ListView item click event
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CallRecord record = (CallRecord) parent.getItemAtPosition(position);
                // Rows of view type 1 do nothing on click. Otherwise, in selection mode the tap
                // toggles the row, and outside it the player opens unless a load is running.
                if (record.getViewType() == 1) {
                    return;
                }
                if (actionMode != null && selectionMode) {
                    toggleItem(v, position);
                } else {

                    if (loading) {
                        AppUtils.showMessage(statusText, "Please wait...");
                    } else {
                        onRecordClicked(record, position);
                    }

                }
            }
        });

        // Set ListView item long click event
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                CallRecord record = (CallRecord) parent.getItemAtPosition(position);
                // A missing row consumes the long press. An ad row or a running load does not.
                // Only the first long press starts selection mode, and it also checks the pressed
                // row.
                if (record == null) {
                    return true;
                }
                if (record.getViewType() == 1) {
                    return false;
                }
                if (loading)
                    return false;
                if (!selectionMode) {
                    selectionMode = true;
                    onSelectionStarted();
                    toggleItem(v, position);
                    // Redraws every row so their selection boxes show in the new mode.
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is blocked during selection and loading, because picking a filter
                // replaces the adapter's rows.
                if (!selectionMode && !loading) {
                    showFilterDialog();
                }
            }
        });

        dialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // refreshHost runs first, then the dialer opens with no number. Any exception,
                    // for example no app handling ACTION_DIAL, is only printed.
                    refreshHost();
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts the asynchronous load. The filter label and its tag are set further down, on this
        // same main-thread call.
        scanRecordings();
        showBanner(view);
        setFilterLabel(CallFilter.RECENT_CALL, 0);

        String strFilePath = getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String type = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        // A notification launch needs both the path and the type extras. The type picks the note
        // screen or the player, and the same path is forwarded.
        boolean isFromNoti = getActivity().getIntent().hasExtra("PARAM_FROM_NOTI");

        if (isFromNoti && strFilePath != null && type != null) {

            if (type.equalsIgnoreCase("PARAM_FILE_NOTE")) {

                Intent intent = new Intent(getActivity(), AddNoteActivity.class);
                intent.putExtra("PARAM_FILE_PATH", strFilePath);
                intent.putExtra("PARAM_FROM_NOTI", isFromNoti);
                startActivity(intent);

            } else if (type.equalsIgnoreCase("PARAM_FILE_PLAYER")) {

                Intent intent = new Intent(getActivity(), CallPlayerActivity.class);
                intent.putExtra("PARAM_FILE_PATH", strFilePath);
                intent.putExtra("PARAM_FROM_NOTI", isFromNoti);
                startActivity(intent);
            }

            ((BaseActivity) getActivity()).getAdsHandler().showFullAds(getActivity());
        }

        if (this instanceof DriveFragment2) {
            // Filters don't apply in this subclass, so the button is hidden.
            filterButton.setVisibility(View.GONE);
        }

    }

    /**
     * Scan records in external storage folder
     */
    protected void scanRecordings() {

        // IS_FILE_MOVED is set before the scan starts, so the storage-wide search for caller-ID
        // files runs at most once for these prefs, even if the scan is interrupted. Every later
        // call only reloads records through RecordManager.
        loading = true;
        boolean fileMoved = Prefs.getBoolean(getContext(), "IS_FILE_MOVED", false);

        if (fileMoved) {
            loadRecords();
        } else {
            Prefs.putBoolean(getContext(), "IS_FILE_MOVED", true);
            // Cleared so files from an earlier scan are not counted or moved twice.
            callerIdFiles.clear();

            new ScanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() also requires the fragment to be added and shown, so a hint that arrives
        // before the view exists doesn't start a refresh.
        if (isVisibleToUser && isVisible()) {

            refreshIfPending();
        }
    }

    protected void updateCount(int count) {

        try {
            if (countText != null) {

                SpannableStringBuilder ssBuilder = new SpannableStringBuilder();

                // Builds a gray "Sub total" prefix followed by the count in the count color,
                // underlined. A count of 1 uses the singular string and any other number the
                // plural, so 0 shows as "0" plus the plural.
                SpannableString m1 = new SpannableString(getString(R.string.sub_total) + " ");
                m1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, m1.length(), 0);
                ssBuilder.append(m1);

                SpannableString m2 = new SpannableString("" + count + " " + (getString(count == 1 ? R.string.call : R.string.calls)));
                m2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.call_count)), 0, m2.length(), 0);
                m2.setSpan(new UnderlineSpan(), 0, m2.length(), 0);
                ssBuilder.append(m2);
                countText.setText(ssBuilder, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchQuery(String query) {
        // setQuery with submit false only changes the text. Its onQueryTextChange callback then
        // decides whether a search runs.
        showLoader();
        if (searchView != null) {
            searchView.setQuery(query, false);
        }
    }

    /**
     * Deletes the files behind the selected call rows, then ends selection mode and rescans.
     */
    private static class DeleteTask extends AsyncTask<String, Void, String> {

        private final WeakReference<RecordingFragment> owner;

        private DeleteTask(RecordingFragment ref) {
            owner = new WeakReference<>(ref);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            owner.get().refreshData();
        }

        @Override
        protected String doInBackground(String... params) {
            RecordingFragment ctx = owner.get();
            // Reads the adapter's rows and selected flags on the background thread, index by
            // index. Only call rows (view type 0) are deleted.
            List<CallRecord> list = ctx.adapter.getRecords();
            for (int i = 0; i < list.size(); i++) {
                if (ctx.adapter.selected[i]) {
                    CallRecord record = list.get(i);
                    if (record.getViewType() == 0) {
                        owner.get().deleteRecord(record);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            owner.get().hideLoader();
            if (owner.get().actionMode != null)
                owner.get().actionMode.finish();
            AppUtils.showMessage(owner.get().statusText, owner.get().getString(R.string.delete_status_text));
            owner.get().listView.setSelection(0);
            // The rescan reloads the list from storage.
            owner.get().scanRecordings();
        }
    }

    /**
     * Looks through external storage for files matching the marker: loose files at the top level
     * are tested directly, and each folder is searched recursively.
     */
    private static class ScanTask extends AsyncTask<String, Void, String> {

        private final WeakReference<RecordingFragment> owner;

        private ScanTask(RecordingFragment ref) {
            owner = new WeakReference<>(ref);
        }

        @Override
        protected String doInBackground(String... params) {

            File files = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            File[] list = files.listFiles();
            if (list != null) {
                for (File currentFile : list) {

                    if (currentFile.isDirectory()) {
                        // Search child directory as well.
                        owner.get().collectFiles(currentFile);
                    } else {
                        // Do in this directory
                        owner.get().addIfCallerIdFile(currentFile);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show loading indicator
            owner.get().swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    owner.get().swipeRefresh.setRefreshing(true);
                }
            });

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            owner.get().swipeRefresh.setRefreshing(false);

            // Moves the found files, or goes straight to loadRecords when there are none.
            owner.get().moveCallerIdFiles();

        }
    }

    /**
     * Moves each found file into the destination passed to execute. folderPath is the base path,
     * used only for the progress dialog's message.
     */
    private static class MoveFilesTask extends AsyncTask<String, Integer, String> {

        private final WeakReference<RecordingFragment> owner;

        private final String folderPath;

        private MoveFilesTask(RecordingFragment ref, String path) {
            owner = new WeakReference<>(ref);
            folderPath = path;
        }

        @Override
        protected String doInBackground(String... params) {

            List<File> fileToMove = owner.get().callerIdFiles;

            if (fileToMove.size() > 0) {

                String newPath = params[0];

                // Move existing files to new path
                File destinationDir = new File(newPath);
                // The destination folders are created first so the per-file moves have a target.
                destinationDir.mkdirs();
                int processed = 0;
                for (File file : fileToMove) {
                    File f1 = new File(newPath + File.separator + file.getName());
                    // renameTo can fail, for example when the target is on another filesystem. In
                    // that case the file is copied to the same name instead.
                    boolean moved = file.renameTo(f1);

                    if (!moved) {
                        // Fall back to copying
                        AppUtils.copyFile(file, f1);
                    }
                    processed++;
                    // One progress step per file. With a 10 ms pause between files, 50 files take
                    // at least half a second.
                    publishProgress(processed);

                    try {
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
                // Any exception while dismissing the dialog is ignored. Records are loaded either
                // way.
                owner.get().progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            owner.get().loadRecords();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (owner.get() == null) {
                return;
            }

            // If the dialog wasn't shown yet, this tries to create it with the base path. If that
            // still fails, for example with no activity, progress is skipped.
            if (owner.get().progressDialog == null) {
                owner.get().showMoveProgress(folderPath);
            }

            if (owner.get().progressDialog == null) {
                return;
            }
            owner.get().progressDialog.incrementProgressBy(1);
        }
    }

    /**
     * Action mode callback for the selection menu with its select-all checkbox
     */
    private static class SelectionCallback implements ActionMode.Callback {

        /**
         * Menu resource inflated into the action mode, R.menu.selection_menu in this class.
         */
        final int menuResId;
        /**
         * The action view of the selectall item, created in onCreateActionMode. toggleItem sets
         * its checked state directly.
         */
        CheckBox selectAllBox;
        /**
         * While true, the checkbox listener skips selectAll. toggleItem sets it around its
         * programmatic setChecked.
         */
        boolean ignoreCheckChange = false;
        RecordingFragment fragment;

        public SelectionCallback(RecordingFragment f, int menuResId) {
            this.fragment = f;
            ignoreCheckChange = false;
            this.menuResId = menuResId;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int id = item.getItemId();
            // Share opens the share dialog and the select-all item does nothing here. Trash casts
            // the fragment to DriveFragment2, since onPrepareActionMode makes it visible only
            // there. Any other id goes to the delete confirmation.
            if (id == R.id.menu_share) {
                fragment.showShareDialog();
            } else if (id == R.id.selectall) {
                // Handled by the select-all checkbox
            } else if (id == R.id.menu_trash) {
                ((DriveFragment2) fragment).trashSelected();
            } else {
                fragment.showDeleteConfirm();
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(menuResId, menu);
            MenuItem item = menu.findItem(R.id.selectall);
            // The selectall item must have a CheckBox action view, or this cast fails.
            selectAllBox = (CheckBox) item.getActionView();
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // User taps select or clear every row through selectAll. The flag is then
                    // cleared, so each suppression covers exactly one callback.
                    if (!ignoreCheckChange) {
                        fragment.selectAll(isChecked);
                    }
                    ignoreCheckChange = false;
                }
            });

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every way the action mode ends leads to onSelectionEnded, which resets the selection
            // state.
            fragment.onSelectionEnded();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // In DriveFragment2, share is hidden and trash is shown. Other fragments keep the menu
            // as inflated.
            if (fragment instanceof DriveFragment2) {
                MenuItem item = menu.findItem(R.id.menu_share);
                item.setVisible(false);
                MenuItem trash = menu.findItem(R.id.menu_trash);
                trash.setVisible(true);
            }

            return false;
        }
    }

    /**
     * Builds the list the adapter shows from the fragment's records, for one CallFilter plus an
     * optional search query.
     */
    private static class FilterTask extends AsyncTask<CallFilter, Integer, List<CallRecord>> {

        private final WeakReference<RecordingFragment> owner;
        /**
         * Lowercased in the two-argument constructor and null otherwise. Only the default branch
         * reads it.
         */
        private String query;

        private FilterTask(RecordingFragment ref) {
            owner = new WeakReference<>(ref);
        }

        private FilterTask(RecordingFragment ref, String filter) {
            this(ref);
            query = filter.toLowerCase();
        }

        @Override
        protected List<CallRecord> doInBackground(CallFilter... params) {

            RecordingFragment ctx = owner.get();
            List<CallRecord> selectedRecords = new ArrayList<>();

            switch (params[0]) {

                case OLDEST_CALL: {

                    for (CallRecord record : ctx.records) {
                        if (record.getViewType() == 0) {
                            selectedRecords.add(record);
                        }
                    }
                    // Reverses the call rows as they appear in records. For example, calls c, b, a
                    // give a, b, c.
                    Collections.reverse(selectedRecords);
                    break;
                }

                case ONLY_RECEIVED_CALL: {

                    for (CallRecord record : ctx.records) {
                        if (record.getViewType() == 0) {
                            // If a record's details were not loaded, incoming is worked out from
                            // its file name, and the result is stored on the record.
                            if (!record.detailsLoaded) {
                                record.incoming = AppUtils.isIncoming(record.file.getName());
                            }
                            if (record.incoming) {
                                selectedRecords.add(record);
                            }
                        }
                    }

                    break;
                }

                case ONLY_DIALED_CALL: {
                    for (CallRecord record : ctx.records) {
                        if (record.getViewType() == 0) {
                            if (!record.detailsLoaded) {
                                record.incoming = AppUtils.isIncoming(record.file.getName());
                            }
                            if (!record.incoming) {
                                selectedRecords.add(record);
                            }
                        }
                    }

                    break;
                }

                case ONLY_FAVORITE_CALL: {
                    for (CallRecord record : ctx.records) {
                        if (record.getViewType() == 0) {
                            // Recomputed from the file name on every run, so a favorite marked
                            // since the last load is picked up.
                            record.favorite = AppUtils.isFavorite(record.file.getName());
                            if (record.favorite) {
                                selectedRecords.add(record);
                            }
                        }
                    }

                    break;
                }

                default: {

                    // Search filter
                    if (TextUtils.isEmpty(query)) {
                        publishProgress(ctx.recordCount);
                        return ctx.records;
                    } else {
                        for (CallRecord record : ctx.records) {
                            if (record.getViewType() == 0) {

                                StringBuilder sb = new StringBuilder();
                                if (!record.detailsLoaded) {
                                    AppUtils.loadCallDetails(ctx.getContext(), record);
                                }
                                // Name, number and note are joined and lowercased. A record
                                // matches if any space-separated word of the query appears in that
                                // text. For example, "john 555" matches a record named John that
                                // lacks 555.
                                sb.append(record.name).append(record.number).append(record.note);
                                for (String s : query.split(" ")) {
                                    if (sb.toString().toLowerCase().contains(s)) {
                                        selectedRecords.add(record);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            int count = selectedRecords.size();
            // The count is published first. A 0 is followed by -10, which onProgressUpdate turns
            // into the no-calls message.
            publishProgress(count);
            if (count == 0) {
                publishProgress(-10);
            }

            // In listType "1", the result is copied into a new list with ad entries mixed in.
            if (AdUtils.listType.equals("1")) {
                List<CallRecord> selectedAPPRecords = new ArrayList<>();
                AppUtils.copyWithAds(selectedRecords, selectedAPPRecords, CallRecord.class);
                return selectedAPPRecords;
            }

            return selectedRecords;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show loading indicator
            owner.get().showLoading();
        }

        @Override
        protected void onPostExecute(List<CallRecord> result) {
            super.onPostExecute(result);
            // Hide loading indicator, and the loader a submitted query showed
            owner.get().hideLoading();
            // Hides the loader a submitted search showed, but only while the fragment is still
            // attached.
            if (owner.get().isAdded()) owner.get().hideLoader();

            // Update data
            owner.get().setAdapterItems(result);
            int count = result.size();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int count = values[0];
            // -10 is the sentinel for no results. Any other value updates the count text.
            if (count == -10) {
                owner.get().showMessage(R.string.nocalls);

            } else {
                owner.get().updateCount(count);
            }
        }
    }

    /**
     * Deletes the files of records flagged markedForDelete and leaves them out of records.
     * updateEmptyState then refreshes the view.
     */
    private static class DeleteSelectedTask extends AsyncTask<String, CallRecord, String> {
        private final WeakReference<RecordingFragment> owner;

        private DeleteSelectedTask(RecordingFragment ref) {
            owner = new WeakReference<>(ref);
        }

        @Override
        protected String doInBackground(String... params) {
            RecordingFragment ctx = owner.get();
            List<CallRecord> copy = new ArrayList<>();
            // The shared records list is cleared and rebuilt in place, so the same list object
            // FilterTask reads stays in use.
            copy.addAll(ctx.records);
            ctx.records.clear();
            // The list is rebuilt from a copy. Entries flagged markedForDelete have their file deleted
            // and are left out, and the rest are re-added in order.
            for (CallRecord entry : copy) {
                if (entry.markedForDelete) {
                    entry.file.delete();
                    ctx.records.remove(entry);
                } else {
                    ctx.records.add(entry);
                }
            }
            copy.clear();
            return "delete";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show loading indicator
            owner.get().showLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // updateEmptyState re-applies the current filter, so the adapter drops the deleted
            // entries.
            owner.get().updateEmptyState(result);
        }
    }

    /**
     * Collects the selected rows for Drive sharing, filling in any missing number or contact name
     * first.
     */
    private static class ShareDriveTask extends AsyncTask<Context, Void, ArrayList<CallRecord>> {

        private final WeakReference<RecordingFragment> owner;

        private ShareDriveTask(RecordingFragment ref) {
            owner = new WeakReference<>(ref);
        }

        @Override
        protected ArrayList<CallRecord> doInBackground(Context... params) {

            ArrayList<CallRecord> infolist = new ArrayList<>();
            RecordingFragment context = owner.get();
            List<CallRecord> list = context.adapter.getRecords();
            for (int i = 0; i < list.size(); i++) {
                if (context.adapter.selected[i]) {
                    CallRecord record = list.get(i);
                    if (record != null && record.file != null) {
                        if (TextUtils.isEmpty(record.number)) {
                            // A missing number is taken from the file name. A missing name is then
                            // looked up from contacts with the context passed to execute, using
                            // that number.
                            record.number = AppUtils.getNumberFromFileName(record.file.getName());
                        }
                        if (TextUtils.isEmpty(record.name)) {
                            record.name = AppUtils.getContactName(params[0], record.number);
                        }
                        infolist.add(record);
                    }
                }
            }
            return infolist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            owner.get().refreshData();
        }

        @Override
        protected void onPostExecute(ArrayList<CallRecord> result) {
            super.onPostExecute(result);
            owner.get().hideLoader();
            // The share screen opens only when at least one selected row had a file. The action
            // mode is ended in every case.
            if (result != null && result.size() > 0) {
                Intent intent = new Intent(owner.get().getContext(), GoogleDriveShareActivity.class);
                intent.putExtra("PARAM_EXTRA_LIST", result);
                owner.get().startActivity(intent);
            }

            if (owner.get().actionMode != null)
                owner.get().actionMode.finish();
        }
    }

    /**
     * Collects file URIs for the selected rows and hands them to the system share flow.
     */
    private static class ShareFilesTask extends AsyncTask<String, Void, ArrayList<Uri>> {

        private final WeakReference<RecordingFragment> owner;

        private ShareFilesTask(RecordingFragment ref) {
            owner = new WeakReference<>(ref);
        }

        @Override
        protected ArrayList<Uri> doInBackground(String... params) {

            ArrayList<Uri> uris = new ArrayList<>();
            RecordingFragment context = owner.get();
            List<CallRecord> list = context.adapter.getRecords();
            for (int i = 0; i < list.size(); i++) {
                if (context.adapter.selected[i]) {
                    CallRecord record = list.get(i);
                    if (record != null && record.file != null) {
                        // Uri.fromFile gives a file-scheme URI for each selected file. Rows
                        // without a file are skipped.
                        uris.add(Uri.fromFile(record.file));
                    }
                }
            }
            return uris;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            owner.get().refreshData();
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> result) {
            super.onPostExecute(result);
            owner.get().hideLoader();

            // Ending the action mode clears the selection only after the URIs have been collected,
            // so the share still gets every selected file.
            if (owner.get().actionMode != null)
                owner.get().actionMode.finish();

            AppUtils.shareFiles(owner.get().getContext(), result);
        }
    }
}
