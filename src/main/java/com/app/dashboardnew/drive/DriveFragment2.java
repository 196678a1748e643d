/*
 * needsRefresh is static, so a flag set while this page is away is seen by whichever instance
 * resumes next. It is cleared before reloading, so one set flag causes exactly one reload.
 */
package com.app.dashboardnew.drive;

import android.content.Intent;

import com.app.autocallrecorder.model.CallRecord;
import com.app.drive.GoogleDriveShareActivity;

import java.util.ArrayList;
import java.util.List;

import app.fragment.RecordingListFragment;
import app.recording.callback.RecordingBase;

/**
 * The recordings list in its Drive form: the selection's action uploads the selected call
 * recordings through GoogleDriveShareActivity. After an upload (needsRefresh) the list reloads on
 * its next resume.
 */
public class DriveFragment2 extends RecordingListFragment {
    public static boolean needsRefresh = false;

    public void uploadSelected() {
        ArrayList<CallRecord> records = new ArrayList<>();
        List<RecordingBase> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // adapter.selected is indexed like the item list. Only call recordings that have a
            // file are taken, and other item kinds and file-less records are skipped.
            if (adapter.selected[i] && items.get(i) instanceof CallRecord && ((CallRecord) items.get(i)).file != null) {
                records.add((CallRecord) items.get(i));
            }
        }
        if (!records.isEmpty()) {
            Intent intent = new Intent(getContext(), GoogleDriveShareActivity.class);
            // An ArrayList picks the Serializable overload of putExtra, so the records travel
            // serialized.
            intent.putExtra("PARAM_EXTRA_LIST", records);
            startActivity(intent);
        }
        // The selection mode ends even when nothing was uploaded.
        if (actionMode != null) actionMode.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            onRefresh();
        }
    }
}
