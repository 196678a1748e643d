/*
 * Base activity for screens that sign in to Google Drive and restore or delete backed-up
 * recordings. SignInCheckTask either reuses the last account that holds both Drive scopes or, when
 * interactive, launches the sign-in intent; its result returns through onActivityResult with
 * request code 0. onSignedIn then builds the Drive clients, sets signedIn, calls the subclass's
 * onDriveReady and loads the profile photo. The clients stay null until onSignedIn runs, so the
 * backup search, downloads and deletes all depend on a completed sign-in. File picker results
 * return with request code 1 and complete pendingFileSource, and downloads write into the
 * recording directory and set RecordingListFragment.pendingRefresh.
 */
package com.app.dashboardnew.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.model.CallRecord;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.fragment.RecordingListFragment;
import app.recording.callback.RecordingBase;
import app.recording.model.RecordingInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DriveBackupActivity extends BaseActivity {


    /**
     * A static flag shared by every instance. onRestart clears it and runs one silent sign-in
     * check.
     */
    public static boolean signInOnRestart = false;
    /**
     * Assigned only in onSignedIn. onSignedOut does not clear it.
     */
    private DriveClient driveClient;
    private DriveResourceClient resourceClient;
    /**
     * True from onSignedIn until onSignInFailed or onSignedOut runs. checkSignIn and
     * findBackupFile both depend on it.
     */
    private boolean signedIn = false;
    /**
     * Replaced on each openFilePicker call. A picker result with request code 1 completes
     * whichever source is current at that moment.
     */
    private TaskCompletionSource<DriveId> pendingFileSource;
    private Bitmap photo;
    /**
     * Created by showProgressDialog. incrementProgress, dismissProgress and getProgressDialog all
     * read this field, so a dialog must be shown before they are used.
     */
    private ProgressDialog progressDialog;

    /**
     * Reads the last signed-in account, so it needs a prior sign-in. It returns null when the
     * account has no photo URL, and that null goes on to PhotoLoadTask unchanged.
     */
    private String getPhotoUrlString() {
        GoogleSignInAccount account = getLastAccount(this);
        Uri photoUrl = account.getPhotoUrl();
        return photoUrl == null ? null : photoUrl.toString();
    }

    /**
     * Holds the activity weakly so a slow image download does not keep a finished activity in
     * memory. A null bitmap, or an activity already collected, leaves the photo unchanged.
     */
    private static class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<DriveBackupActivity> activityRef;

        private PhotoLoadTask(WeakReference<DriveBackupActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Runs on a pool thread, loading the image from the single URL argument.
            return AppUtils.loadBitmap(args[0]);
        }

        @Override
        protected void onPostExecute( Bitmap bitmap) {
            DriveBackupActivity activity = activityRef.get();
            if (bitmap != null && activity != null) {
                activity.setPhoto(bitmap);
            }
        }
    }

    /**
     * The clients are built from the application context so they do not hold this activity.
     * signedIn is set before onDriveReady, so the subclass already sees isSignedIn() as true
     * there. The photo is cleared first, so getPhoto returns null until the new image arrives. The
     * loader an interactive sign-in check showed is hidden.
     */
    private   void onSignedIn(GoogleSignInAccount account) {
        hideLoader();
        driveClient = Drive.getDriveClient(getApplicationContext(), account);
        resourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
        signedIn = true;
        onDriveReady();
        photo = null;
        loadPhoto(getPhotoUrlString());

    }

    /**
     * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing behind
     * them on the default serial executor.
     */
    private  void loadPhoto(String photoUrl) {
        final WeakReference<DriveBackupActivity> weakTarget = new WeakReference<>(this);
        new PhotoLoadTask(weakTarget).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoUrl);
    }


    /**
     * Downloads files one at a time by calling itself from each success callback. It downloads the
     * head of the list, removes it, steps the bar by one, then starts on the next file. For
     * example, with three files the bar reads 1, 2, then 3, and after that the dialog closes and
     * the completion alert shows. The caller's list is emptied as files finish, and it must not be
     * empty at entry because of get(0). The first error ends the chain and leaves the remaining
     * files in the list.
     */
    private void downloadNext( final List<Metadata> files, final ExecutorService executor) {
        final Metadata metadata = files.get(0);
        final File destination = getLocalFile(metadata);

        downloadFile(metadata.getDriveId().asDriveFile(), destination, new DownloadCallback() {
            @Override
            public void onSuccess() {
                files.remove(0);
                incrementProgress();
                if (files.size() == 0) {
                    finishDownload(executor);
                    showAlert(getString(StringIds.download_complete));
                } else {
                    downloadNext(files, executor);
                }
            }

            @Override
            public void onError( String error) {
                finishDownload(executor);
                showToast(error);
            }
        });

    }

    /**
     * Ends a batch on both success and error. It marks the recording list for a reload, closes the
     * progress dialog and shuts down the batch's executor.
     */
    private void finishDownload(ExecutorService executor) {
        RecordingListFragment.pendingRefresh = true;
        dismissProgress();
        executor.shutdown();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app for this action
     * get it. The backupRefresh extra is set to true.
     */
    private void broadcastBackupRefresh() {
        Intent intent = new Intent("Saved_AUdio_Recording");
        intent.putExtra("backupRefresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Starts the Drive file picker and returns a task. onActivityResult completes that task with
     * the chosen DriveId, or fails it on cancel; it also fails when the picker can't be opened.
     */
    private Task<DriveId> openFilePicker( final OpenFileActivityOptions openOptions) {
        pendingFileSource = new TaskCompletionSource<>();
        getDriveClient().newOpenFileActivityIntentSender(openOptions).continueWith(new Continuation<IntentSender, Void>() {
            @Override
            public Void then( Task<IntentSender> task) throws Exception {
                // Request code 1 routes the picker's result to the second case of
                // onActivityResult.
                startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
                return null;
            }
        }).addOnFailureListener(pendingFileSource::trySetException);
        return pendingFileSource.getTask();
    }

    /**
     * Opens the Drive file read-only and copies its whole contents into destFile in 1 KB chunks,
     * replacing any existing content. After the copy, the contents are discarded,
     * callback.onSuccess runs, and then pendingRefresh is set. An IOException goes to onError,
     * which shows a toast and also passes the message to the callback.
     */
    private  void downloadFile(final DriveFile driveFile, final File destFile, final DownloadCallback callback) {
        OpenFileCallback fileCallback = new OpenFileCallback() {

            @Override
            public void onContents(final DriveContents driveContents) {

                try {

                    InputStream in = driveContents.getInputStream();
                    OutputStream out = new FileOutputStream(destFile);

                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    getResourceClient().discardContents(driveContents);
                    callback.onSuccess();
                    RecordingListFragment.pendingRefresh = true;


                } catch (IOException e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
                callback.onError(e.getMessage());
            }

            @Override
            public void onProgress(long bytesReceived,  long bytesExpected) {

            }
        };
        getResourceClient().openFile(driveFile, DriveFile.MODE_READ_ONLY, fileCallback);
    }

    /**
     * Reads the file's metadata so that getLocalFile can build the local name. If that local file
     * already exists, the download is skipped with a toast and nothing is overwritten. A metadata
     * failure also ends in a toast. On both of these paths, finishOnFail closes the activity.
     */
    private void fetchAndDownload( DriveFile driveFile, final boolean finishOnFail) {
        getResourceClient().getMetadata(driveFile).addOnSuccessListener(DriveBackupActivity.this, new OnSuccessListener<Metadata>() {
            @Override
            public void onSuccess(Metadata metadata) {
                File localFile = getLocalFile(metadata);
                if (localFile.exists()) {
                    showToast("File Already exists");
                    if (finishOnFail) {
                        finish();
                    }
                } else {
                    downloadToFile(metadata.getDriveId().asDriveFile(), localFile, finishOnFail);
                }
            }
        }).addOnFailureListener(DriveBackupActivity.this, new OnFailureListener() {
            @Override
            public void onFailure( Exception e) {
                showToast("Unable to retrieve metadata");
                if (finishOnFail) {
                    finish();

                }
            }
        });
    }

    /**
     * Signs out only when the user presses Yes. No just closes the dialog.
     */
    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(StringIds.logout_title));
        builder.setIcon(DrawableIds.logout_icon);
        builder.setMessage("Want to logout from this account?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                dialog.cancel();
                signOutAccount();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Clears signedIn and hides the loader, then calls the subclass's onSignInRequired.
     */
    private   void onSignInFailed() {
        signedIn = false;
        hideLoader();
        showToast("Sign-in failed.");
        onSignInRequired();
    }

    /**
     * Uses a client built with the same options as sign-in. onSignedOut runs only on success, so a
     * failed sign-out leaves signedIn true.
     */
    private void signOutAccount() {
        showLoader();
        getSignInClient(this).signOut().addOnSuccessListener(DriveBackupActivity.this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                hideLoader();
                onSignedOut();
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure( Exception e) {
                hideLoader();
                showToast("Error In Sigh Out");
            }
        });
    }

    /**
     * The callback is optional, and a null one simply drops the result. The listeners are bound to
     * this activity, so the Tasks API removes them when the activity stops.
     */
    private  void deleteFile(DriveFile driveFile, final DownloadCallback callback) {

        getResourceClient().delete(driveFile).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure( Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Can return null when no account is signed in. getAccountEmail, getAccountName and
     * getPhotoUrlString use the result directly.
     */
    private GoogleSignInAccount getLastAccount( Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Requests the Drive file and app-folder scopes plus email and profile, which gives
     * getAccountEmail, getAccountName and the photo URL their data.
     */
    private GoogleSignInClient getSignInClient(Context context) {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .requestEmail()
                        .requestProfile()
                        .build();
        return GoogleSignIn.getClient(context, signInOptions);
    }

    /**
     * SignInCheckTask requires the granted scopes to contain both of these. They must match the
     * scopes requested in getSignInClient, or every check would find the account lacking and fall
     * back to signing in again.
     */
    private Set<Scope> getRequiredScopes() {
        Set<Scope> required = new HashSet<>(2);
        required.add(Drive.SCOPE_FILE);
        required.add(Drive.SCOPE_APPFOLDER);
        return required;
    }

    /**
     * Called from onSignedIn after both clients exist and signedIn is true.
     */
    protected abstract void onDriveReady();

    /**
     * Called after a failed or cancelled sign-in, once signedIn has been cleared.
     */
    protected abstract void onSignInRequired();

    public String getAccountEmail() {
        return getLastAccount(this).getEmail();
    }

    public String getAccountName() {
        return getLastAccount(this).getDisplayName();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * A non-interactive check. An account with both scopes signs in with no UI; otherwise nothing
     * happens and no sign-in screen appears.
     */
    public void checkSignIn() {
        if (isSignedIn()) {
            return;
        }
        new SignInCheckTask(new WeakReference(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    protected void incrementProgress() {
        progressDialog.incrementProgressBy(1);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    protected void setPhoto(Bitmap bitmap) {
        this.photo = bitmap;
    }

    /**
     * When signed in, this asks to log out. When signed out, it starts an interactive sign-in,
     * which may open the account chooser.
     */
    protected void toggleAccount() {
        if (isSignedIn()) {
            confirmLogout();
        } else {
            signIn();
        }
    }

    /**
     * Overrides should call super so that signedIn is cleared. The Drive clients and the photo are
     * kept.
     */
    protected void onSignedOut() {
        signedIn = false;
    }


    /**
     * Opens the picker inside the given folder. The returned task resolves with the picked file's
     * DriveId.
     */
    protected Task<DriveId> openBackupFolder( DriveId backupId) {
        OpenFileActivityOptions openFileActivityOptions = new OpenFileActivityOptions.Builder().setActivityStartFolder(backupId).build();
        return openFilePicker(openFileActivityOptions);
    }

    /**
     * Reads the whole file into memory, so the returned array is as large as the file.
     */
    protected byte[] readFileBytes( File file) throws IOException {
        InputStream input = new FileInputStream(file);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // Copy the bits from instream to outstream
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog, so the user must choose. Yes
     * fetches the metadata and downloads; No closes the activity only when finishOnFail is set.
     */
    protected void confirmDownload(final Context context, final DriveId backupId, final boolean finishOnFail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to download?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                dialog.cancel();
                fetchAndDownload(backupId.asDriveFile(), finishOnFail);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                dialog.cancel();
                if (finishOnFail) {
                    finish();
                }
            }
        });
        AlertDialog downloadDialog = builder.create();
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    /**
     * Lists the non-trashed folders directly under the Drive root and hands them to
     * BackupFolderListener, which looks for the backup folder by title. The loader shown here is
     * hidden either by that listener or by the failure handler below.
     */
    protected void findBackupFile(final boolean finishOnFail) {
        if (!isSignedIn()) {
            showToast(getString(StringIds.sign_in_first));
            return;
        }
        showLoader();
        getResourceClient().getRootFolder().continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then( Task<DriveFolder> task) throws Exception {
                Query query = new Query.Builder()
                        .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                                Filters.eq(SearchableField.TRASHED, Boolean.FALSE)))
                        .build();
                // If getting the root folder failed, task.getResult() throws, which fails the
                // chained task and lands in onFailure.
                return getResourceClient().queryChildren(task.getResult(), query);
            }
        }).addOnSuccessListener(DriveBackupActivity.this, new BackupFolderListener(this, finishOnFail)).addOnFailureListener(DriveBackupActivity.this, new OnFailureListener() {
            @Override
            public void onFailure( Exception e) {
                hideLoader();
                e.printStackTrace();
                showToast(e.getMessage());
                if (finishOnFail) {
                    finish();
                }
            }
        });
    }




    /**
     * An interactive check with request code 0 for the sign-in intent. It shows the loader first,
     * even when an account with both scopes already exists.
     */
    protected void signIn() {
        new SignInCheckTask(new WeakReference(this), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * A single-file download behind the loader. Both success and error hide the loader, show a
     * toast and shut down the executor, and both close the activity when finishOnFail is set.
     */
    protected void downloadToFile( DriveFile driveFile, File destFile, final boolean finishOnFail) {
        showLoader();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        downloadFile(driveFile, destFile, new DownloadCallback() {
            @Override
            public void onError( String error) {
                hideLoader();
                showToast(error);
                executor.shutdown();
                if (finishOnFail) {
                    finish();
                }
            }

            @Override
            public void onSuccess() {
                hideLoader();
                showToast("File successfully downloaded");
                executor.shutdown();
                RecordingListFragment.pendingRefresh = true;
                if (finishOnFail) {
                    finish();
                }
            }
        });
    }

    /**
     * Builds a horizontal bar from 0 to max that the user can't cancel, and also stores it in
     * progressDialog. For example, startDownload with 5 files sets max to 5, and each finished
     * file adds 1.
     */
    protected ProgressDialog showProgressDialog( int max,  String title) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(max);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Gets the Drive metadata from either record type, and missing metadata reports an error to
     * the callback. A null info or any other RecordingBase type does nothing and never calls the
     * callback.
     */
    protected void deleteRecord( RecordingBase info, DownloadCallback callback) {
        if (info instanceof CallRecord) {
            Metadata metadata = ((CallRecord) info).metadata;
            if (metadata == null) {
                if (callback != null) {
                    callback.onError("Null CallRecordInfo ");
                }
                return;
            }
            deleteFile(metadata.getDriveId().asDriveFile(), callback);
        } else if (info instanceof RecordingInfo) {
            RecordingInfo recordingInfo = (RecordingInfo) info;
            if (recordingInfo.getMetadata() == null) {
                if (callback != null) {
                    callback.onError("Null CallRecordInfo ");
                }
                return;
            }
            deleteFile(recordingInfo.getMetadata().getDriveId().asDriveFile(), callback);
        }
    }

    @Override
    protected  void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 carries the sign-in result and request code 1 the file picker's result.
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    onSignInFailed();
                    break;
                } else {
                    Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (getAccountTask.isSuccessful()) {
                        onSignedIn(getAccountTask.getResult());
                        break;
                    } else {
                        onSignInFailed();
                        break;
                    }
                }
            case 1:
                if (resultCode == RESULT_OK) {
                    DriveId file = data.getParcelableExtra("response_drive_id");
                    pendingFileSource.setResult(file);
                } else if (!pendingFileSource.getTask().isComplete()) {
                    pendingFileSource.setException(new RuntimeException("Unable to open file"));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Broadcasts before the default back handling finishes the activity.
        broadcastBackupRefresh();
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared before the check, so later restarts skip it until the flag is set
        // again.
        if (signInOnRestart) {
            signInOnRestart = false;
            checkSignIn();
        }
    }

    /**
     * Null metadata reports "Null Metadata " to the callback and never calls Drive.
     */
    protected void deleteMetadata( Metadata metadata, DownloadCallback callback) {
        if (metadata == null) {
            if (callback != null) {
                callback.onError("Null Metadata ");
            }
            return;
        }
        deleteFile(metadata.getDriveId().asDriveFile(), callback);
    }

    protected void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Sizes the bar to the list length and starts the sequential chain. The list passed in is
     * emptied as files finish.
     */
    protected void startDownload( List<Metadata> metadataList) {
        progressDialog = showProgressDialog(metadataList.size(), "Downloading...");
        downloadNext(metadataList, Executors.newSingleThreadExecutor());
    }

    /**
     * Keeps the title from the first marker onward, so "Copy of " + RECORDING_FILE_MARKER + "abc"
     * becomes RECORDING_FILE_MARKER + "abc" inside the recording folder. RECORDING_FILE_MARKER wins
     * when both markers are present. A title with neither marker is kept whole.
     */
    protected File getLocalFile( Metadata metadata) {
        String filename = metadata.getTitle();
        String localFileName = filename;
        if (filename.contains(AppUtils.RECORDING_FILE_MARKER)) {
            localFileName = filename.substring(filename.indexOf(AppUtils.RECORDING_FILE_MARKER));
        } else if (filename.contains(AppUtils.VOICE_RECORDING_MARKER)) {
            localFileName = filename.substring(filename.indexOf(AppUtils.VOICE_RECORDING_MARKER));
        }
        File file = new File(AppUtils.getRecordingDir(this), localFileName);
        // A restore on a phone with no recordings yet makes the folder
        file.getParentFile().mkdirs();
        return file;

    }

    protected DriveClient getDriveClient() {
        return driveClient;
    }

    protected DriveResourceClient getResourceClient() {
        return resourceClient;
    }

    protected ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Reports the end of a download or delete. The message passed to onError comes from an
     * exception's getMessage and can be null.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onError( String message);
    }

    /**
     * Checks the last account off the main thread. The result is the account when it exists and
     * holds both required scopes. Otherwise it is the sign-in Intent when interactive, or null
     * when not. onPostExecute signs in with an account, starts an Intent with request code 0, and
     * ignores null.
     */
    private static class SignInCheckTask extends AsyncTask<Context, Void, Object> {
        private final WeakReference<DriveBackupActivity> activityRef;
        private final boolean interactive;

        private SignInCheckTask(WeakReference<DriveBackupActivity> activityRef) {
            this(activityRef, false);
        }

        private SignInCheckTask(WeakReference<DriveBackupActivity> activityRef, boolean interactive) {
            this.activityRef = activityRef;
            this.interactive = interactive;
        }

        @Override
        protected Object doInBackground( Context... context) {
            DriveBackupActivity activity = activityRef.get();
            GoogleSignInAccount account = activity.getLastAccount(context[0]);
            if (account == null || !account.getGrantedScopes().containsAll(activity.getRequiredScopes())) {
                return interactive ? activity.getSignInClient(context[0]).getSignInIntent() : null;
            } else {
                return account;
            }
        }

        @Override
        protected void onPostExecute( Object result) {
            super.onPostExecute(result);
            Log.d("ShareToGoogleAsyncTask", "Test onPostExecutegoogle44444..." + result);

            if (result != null) {
                DriveBackupActivity activity = activityRef.get();
                if (result instanceof GoogleSignInAccount) {
                    activity.onSignedIn((GoogleSignInAccount) result);
                } else {
                    activity.startActivityForResult((Intent) result, 0);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only interactive checks show the loader. onSignedIn or onSignInFailed later hides
            // it.
            if (interactive) {
                activityRef.get().showLoader();
            }
        }
    }
}
