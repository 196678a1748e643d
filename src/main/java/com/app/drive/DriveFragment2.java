/*
 * Works only inside a DriveBaseActivity, because the cast of the host fails for any other
 * activity.
 */
package com.app.drive;

import com.app.autocallrecorder.model.CallRecord;

import java.util.List;

import com.app.autocallrecorder.recordings.RecordingFragment;

/**
 * The older recordings list in its Drive form: the selection's trash action deletes the selected
 * records' Drive files through the host DriveBaseActivity, then reloads the list.
 */
public class DriveFragment2 extends RecordingFragment {

    public void trashSelected() {
        DriveBaseActivity host = (DriveBaseActivity) getActivity();
        List<CallRecord> records = adapter.getRecords();
        for (int i = 0; i < records.size(); i++) {
            // selected is indexed like getRecords(). Each selected record gets its own delete
            // request and each success reloads the list, so three successful deletes reload it
            // three times.
            if (adapter.selected[i]) {
                host.deleteRecord(records.get(i), new DriveBaseActivity.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        onRefresh();
                    }

                    @Override
                    public void onError(String message) {
                        host.showToast(message);
                    }
                });
            }
        }
        // Ends the selection right after the requests are issued, without waiting for their
        // callbacks.
        if (actionMode != null) actionMode.finish();
    }
}
