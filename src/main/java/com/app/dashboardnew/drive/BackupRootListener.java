package com.app.dashboardnew.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the picker result. A chosen file leads to the download prompt; cancel or failure closes
 * the activity only when finishOnFail is set.
 */
class BackupRootListener implements OnCompleteListener<DriveId> {
    final BackupFolderListener folderListener;

    BackupRootListener( BackupFolderListener backupFolderListener) {
        this.folderListener = backupFolderListener;
    }

    @Override
    public void onComplete( Task<DriveId> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DriveId outcome = (DriveId) task.getResult();
            BackupFolderListener backupFolderListener = this.folderListener;
            backupFolderListener.activity.confirmDownload(backupFolderListener.activity, outcome, this.folderListener.finishOnFail);
            return;
        }
        BackupFolderListener backupFolderListener2 = this.folderListener;
        if (backupFolderListener2.finishOnFail) {
            backupFolderListener2.activity.finish();
        }
    }
}
