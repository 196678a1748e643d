/*
 * Takes the Drive picker's result. A picked file goes on to the activity's download confirmation
 * with the same finishOnFail flag. A failed or empty result, such as a cancelled picker, closes
 * the activity only when that flag is set.
 */
package com.app.dashboardnew.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class BackupRootListener implements OnCompleteListener<DriveId> {
    final BackupFolderListener folderListener;

    BackupRootListener( BackupFolderListener folderListener) {
        this.folderListener = folderListener;
    }

    @Override
    public void onComplete( Task<DriveId> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DriveId outcome = task.getResult();
            this.folderListener.activity.confirmDownload(this.folderListener.activity, outcome, this.folderListener.finishOnFail);
            return;
        }
        if (this.folderListener.finishOnFail) {
            this.folderListener.activity.finish();
        }
    }
}
