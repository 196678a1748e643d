/*
 * Receives the folder-picker result opened by BackupFolderListener. It offers to download the
 * picked item, or closes the activity on failure or a null id when that listener has finishOnFail
 * set.
 */
package com.app.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class FolderIdCompleteListener implements OnCompleteListener<DriveId> {

    final BackupFolderListener listener;

    FolderIdCompleteListener(BackupFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(Task<DriveId> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DriveId remoteId = task.getResult();
            DriveBaseActivity activity = listener.activity;
            activity.askDownload(activity, remoteId, listener.finishOnFail);
        } else {
            if (listener.finishOnFail) listener.activity.finish();
        }
    }
}
