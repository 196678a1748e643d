/*
 * Scans the folder listing from the root-folder query for the backup folder and opens the Drive
 * picker inside it. The picked id goes to FolderIdCompleteListener, which offers the download. If
 * no entry matches, only a toast is shown.
 */
package com.app.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Iterator;

class BackupFolderListener implements OnSuccessListener<MetadataBuffer> {
    final DriveBaseActivity activity;
    final boolean finishOnFail;

    BackupFolderListener(DriveBaseActivity activity, boolean finishOnFail) {
        this.activity = activity;
        this.finishOnFail = finishOnFail;
    }

    @Override
    public void onSuccess(MetadataBuffer metadatas) {
        activity.hideLoader();
        Iterator<Metadata> iterator = metadatas.iterator();
        while (iterator.hasNext()) {
            Metadata next = iterator.next();
            // Both the fixed title and the folder flag must match. The first match wins and the
            // return below ends the scan, so any later duplicate is ignored.
            if (next.getTitle().equals("Auto Call Recorder Files") && next.isFolder()) {
                activity.pickFolder(next.getDriveId())
                        .addOnCompleteListener(activity, new FolderIdCompleteListener(BackupFolderListener.this))
                        .addOnSuccessListener(activity, new OnSuccessListener<DriveId>() {
                            @Override
                            public void onSuccess(DriveId driveId) {

                            }
                        });
                return;
            }
        }
        activity.showToast("No backup file found");
    }
}
