/*
 * Uploads the call recordings passed in the launching intent to a starred Drive folder titled
 * "Auto Call Recorder Files" under the root. After sign-in is reported ready, a sync request leads
 * to findAppFolder, which finds or creates the folder; loadExistingFiles then caches the folder's
 * audio/mpeg files, and startSharing begins with the first item. Items are shared one at a time:
 * each success or failure callback calls onFileShared, which moves currentIndex forward and starts
 * the next item, so only one upload runs at once. The callbacks share driveFiles, shareItems,
 * currentIndex and the progress dialog.
 */
package com.app.drive;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.model.CallRecord;
import com.app.dashboardnew.drive.DriveFragment2;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Logger;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleDriveShareActivity extends DriveBaseActivity {

    /**
     * Cached metadata of the audio/mpeg files in the app folder, used to find an earlier copy of
     * an item. It stays null if the query fails, and entries are removed once deleted so they are
     * not matched again.
     */
    private List<Metadata> driveFiles;
    private ArrayList<CallRecord> shareItems;
    /**
     * Position in shareItems of the item being shared; at the end it is compared with the progress
     * count to tell whether every item succeeded.
     */
    private int currentIndex = 0;

    @Override
    protected void onDriveReady() {
        pendingSignIn = true;
        // The flow goes on to the folder lookup whether the sync succeeds or fails, as
        // requestDriveSync shows.
        requestDriveSync();
    }

    @Override
    protected void onDriveUnavailable() {
        showToast("Error in Sign In");
        exitActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signIn();
    }

    private void startSharing(DriveFolder folder) {
        hideLoader();
        // The intent must carry a non-empty list under this key, because the item at index 0 is
        // read straight away.
        shareItems = (ArrayList<CallRecord>) getIntent().getSerializableExtra("PARAM_EXTRA_LIST");
        currentIndex = 0;
        showProgress(shareItems.size(), "Sharing...");
        shareFile(folder, shareItems.get(currentIndex));
    }

    /**
     * The first cached file whose title contains the normalized file name, or equals the built
     * title, is taken as the existing copy; list order decides between several matches.
     */
    private Metadata findExistingFile(String title, String name) {
        if (driveFiles == null)
            return null;
        for (Metadata file : driveFiles) {
            String fileTitle = file.getTitle();
            if (fileTitle.contains(name) || fileTitle.equals(title))
                return file;
        }
        return null;
    }

    private void findAppFolder() {
        getResourceClient().getRootFolder().continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(Task<DriveFolder> task) throws Exception {
                DriveFolder rootFolder = task.getResult();
                // Only non-trashed folders directly under the root are queried; the title check in
                // the success callback picks the app folder among them.
                Query query = new Query.Builder().addFilter(Filters.and(
                        Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                        Filters.eq(SearchableField.TRASHED, false))
                ).build();

                return getResourceClient().queryChildren(rootFolder, query);
            }
        }).addOnSuccessListener(GoogleDriveShareActivity.this, new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer metadata) {

                for (Metadata data : metadata) {
                    // The first folder with this exact title is used, so a duplicate folder with
                    // the same name is ignored.
                    if (data.getTitle().equals("Auto Call Recorder Files") && data.isFolder()) {
                        loadExistingFiles(data.getDriveId().asDriveFolder());
                        return;
                    }
                }
                // No matching folder was found, so a new one is made, and its files are loaded
                // from there.
                createAppFolder();
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showToast(e.getMessage());
                e.printStackTrace();
                exitActivity();
            }
        });
    }

    private void createAppFolder() {
        getResourceClient().getRootFolder().continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
            @Override
            public Task<DriveFolder> then(Task<DriveFolder> task) throws Exception {
                DriveFolder rootFolder = task.getResult();
                // The title matches the one findAppFolder searches for, so a later run reuses this
                // folder instead of making another.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle("Auto Call Recorder Files").setMimeType(DriveFolder.MIME_TYPE)
                        .setStarred(true).build();

                return getResourceClient().createFolder(rootFolder, changeSet);
            }
        }).addOnSuccessListener(this, new OnSuccessListener<DriveFolder>() {
            @Override
            public void onSuccess(DriveFolder driveFolder) {
                loadExistingFiles(driveFolder);
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showToast("Error in creating Folder");
                exitActivity();
            }
        });
    }

    private void loadExistingFiles(DriveFolder driveFolder) {

        // Only audio/mpeg children are cached, the same MIME type that uploadNewFile gives each
        // upload.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg")).build();

        getResourceClient().queryChildren(driveFolder, query)
                .addOnSuccessListener(GoogleDriveShareActivity.this, new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer data) {

                        if (data != null) {
                            driveFiles = new ArrayList<>();
                            Iterator<Metadata> iterator = data.iterator();
                            Metadata metadata = null;
                            while (iterator.hasNext()) {
                                metadata = iterator.next();
                                driveFiles.add(metadata);
                            }
                        }
                        // Sharing starts whether or not the buffer is null; with no cache, every
                        // item goes through as a new upload.
                        startSharing(driveFolder);
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed listing still starts sharing, with driveFiles unchanged, so matches
                // depend on whatever was cached before.
                startSharing(driveFolder);
            }
        });
    }

    /**
     * Either branch ends by calling onFileShared: an update does so through a second shareFile
     * call, and an upload does so directly.
     */
    private void shareFile(DriveFolder folder, CallRecord item) {
        String title = buildFileTitle(item);
        Metadata metadata = findExistingFile(title, AppUtils.normalizeFileName(item.file.getName()));
        if (metadata != null) {
            updateExistingFile(folder, item, metadata);
        } else {
            uploadNewFile(folder, item, title);
        }
    }

    // Removes the existing copy on Drive, then shares the item again
    private void updateExistingFile(final DriveFolder folder, final CallRecord item, final Metadata metadata) {

        DownloadCallback callback = new DownloadCallback() {

            @Override
            public void onSuccess() {
                // The entry is removed before the retry so the second shareFile call does not
                // match it again and goes on to an upload, unless another cached file also
                // matches.
                driveFiles.remove(metadata);
                shareFile(folder, item);
            }

            @Override
            public void onError(String message) {
                Logger.debug("GoogleDriveShareActivityNew", "Error in onError " + message);
                // A failed delete is handled like a successful one, so a new copy is still
                // uploaded next to the old one.
                driveFiles.remove(metadata);
                shareFile(folder, item);
            }
        };
        deleteMetadata(metadata, callback);
    }

    private void uploadNewFile(final DriveFolder folder, final CallRecord item, final String title) {
        getResourceClient().createContents().continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
            @Override
            public Task<DriveFile> then(Task<DriveContents> task) throws Exception {
                DriveContents content = task.getResult();
                // The whole file is read into memory and written to the new contents before
                // createFile is called.
                OutputStream outputStream = content.getOutputStream();
                // A file that can't be read fails this upload
                outputStream.write(readFile(item.file));
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(title).setMimeType("audio/mpeg")
                        .setStarred(true).build();
                return getResourceClient().createFile(folder, changeSet, content);
            }
        }).addOnSuccessListener(GoogleDriveShareActivity.this, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile driveFile) {
                onFileShared(folder, true);
            }
        }).addOnFailureListener(GoogleDriveShareActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // The failure is reported but the batch goes on, through onFileShared with false.
                showToast(getString(StringIds.upload_failed));
                onFileShared(folder, false);
            }
        });
    }

    private void onFileShared(DriveFolder folder, boolean success) {
        // The index moves forward on failure as well, so one bad item does not stop the rest; only
        // successes raise the progress count.
        currentIndex++;
        if (success) {
            // This static flag is set on each success, so the list in DriveFragment2 can know that
            // new files were uploaded.
            DriveFragment2.needsRefresh = true;
            incrementProgress();
        }
        if (currentIndex >= shareItems.size()) {
            dismissProgress();
            // This is equal only when every item succeeded. For example, 3 items with 2 uploads
            // give progress 2 against index 3, which reports the failure.
            if (getProgressDialog().getProgress() == currentIndex)
                showToast("Files Synced Successfully");
            else
                showToast(getString(StringIds.upload_failed));
            // Runs once, after the last item, whatever the outcome.
            searchBackupFolder(true);
        } else
            shareFile(folder, shareItems.get(currentIndex));
    }


    private void exitActivity() {
        hideLoader();
        finish();
    }

    /**
     * Joins name, number and file name with underscores, leaving out empty parts. For example,
     * name "Ann", number "123" and file "rec.mp3" give "Ann_123_rec.mp3"; an empty name gives
     * "123_rec.mp3", and both empty give "rec.mp3".
     */
    private String buildFileTitle(CallRecord item) {
        String prefix = item.name;
        String suffix = item.number;

        String title = item.file.getName();

        if (!TextUtils.isEmpty(prefix))
            prefix = prefix + "_";
        else
            prefix = "";

        if (!TextUtils.isEmpty(suffix))
            prefix = prefix + suffix + "_";

        return prefix + title;
    }

    private void requestDriveSync() {
        // A failed sync is only logged, so a sync error never stops the upload.
        getDriveClient().requestSync()
                .addOnSuccessListener(GoogleDriveShareActivity.this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        findAppFolder();
                    }
                })
                .addOnFailureListener(GoogleDriveShareActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        findAppFolder();
                    }
                });
    }


}
