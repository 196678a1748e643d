/*
 * Handles the list of folders found directly under the Drive root by findBackupFile. It hides the
 * loader and looks for a folder titled exactly "Auto Call Recorder Files". If one is found, it
 * opens the Drive picker inside that folder and passes the picked file to a BackupRootListener,
 * which shares this listener's activity and finishOnFail flag.
 */
package com.app.dashboardnew.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

class BackupFolderListener implements OnSuccessListener<MetadataBuffer> {
    final DriveBackupActivity activity;
    final boolean finishOnFail;

    BackupFolderListener(DriveBackupActivity activity, boolean finishOnFail) {
        this.activity = activity;
        this.finishOnFail = finishOnFail;
    }

    @Override
    public void onSuccess( MetadataBuffer metadataBuffer) {
        this.activity.hideLoader();
        for (Metadata metadata : metadataBuffer) {
            if (metadata.getTitle().equals("Auto Call Recorder Files") && metadata.isFolder()) {
                this.activity.openBackupFolder(metadata.getDriveId()).addOnCompleteListener(this.activity, new BackupRootListener(this)).addOnSuccessListener(this.activity, new OnSuccessListener<DriveId>() {
                    @Override
                    public void onSuccess( DriveId outcome) {
                    }
                });
                // Only the first matching folder is opened, and the "No backup file found" toast
                // is skipped.
                return;
            }
        }
        this.activity.showToast("No backup file found");
    }
}
