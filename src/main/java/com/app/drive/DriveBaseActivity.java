/*
 * Connects the screen to Drive through Google Sign-In and runs backup downloads and deletes.
 * Sign-in goes through SignInCheckTask, which either reuses the last account when it already holds
 * both Drive scopes or, when interactive, starts the sign-in screen under request code 0.
 * onActivityResult then calls onSignedIn, which builds the Drive clients and calls the subclass
 * hook onDriveReady. Every Drive operation reads those clients, so sign-in must finish first. The
 * folder picker shares one pending TaskCompletionSource with onActivityResult, and downloads
 * report through DownloadCallback and the shared progress dialog.
 */
package com.app.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.model.CallRecord;
import app.fragment.RecordingListFragment;
import com.app.autocallrecorder.utils.AppUtils;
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

public abstract class DriveBaseActivity extends BaseActivity {
    /**
     * Both clients stay null until onSignedIn, and getDriveClient and getResourceClient return
     * them as they are, so no Drive call has a client before sign-in.
     */
    private DriveClient driveClient;
    private DriveResourceClient resourceClient;
    /**
     * Cleared at each sign-in and filled later by AvatarLoadTask, so getAvatar can return null in
     * between.
     */
    private Bitmap avatar;

    /**
     * One dialog shared by showProgress, incrementProgress and dismissProgress; the latter two
     * need showProgress to have run first.
     */
    private ProgressDialog progressDialog;

    /**
     * Pending picker result. Each openFilePicker call replaces it, so onActivityResult code 1
     * completes only the newest request.
     */
    private TaskCompletionSource<DriveId> fileIdResult;
    private boolean signedIn = false;
    /**
     * Static flag read in onRestart: when it is set, the next restart of any instance clears it
     * and rechecks sign-in without prompting.
     */
    public static boolean pendingSignIn;

    private void loadAvatar(String url) {
        new AvatarLoadTask(new WeakReference<>(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private String getAccountPhotoUrl() {
        Uri uri = getLastAccount(this).getPhotoUrl();
        return uri == null ? null : uri.toString();
    }

    /**
     * Clients and the flag are set before onDriveReady so the subclass hook can use them. The
     * avatar is then reset and fetched in the background from the account photo URL, which may be
     * null.
     */
    private void onSignedIn(GoogleSignInAccount account) {
        driveClient = Drive.getDriveClient(getApplicationContext(), account);
        resourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
        signedIn = true;
        onDriveReady();
        this.avatar = null;
        loadAvatar(getAccountPhotoUrl());
    }

    /**
     * Both account getters read the last signed-in account on every call instead of keeping a
     * copy.
     */
    public String getAccountEmail() {
        return getLastAccount(this).getEmail();
    }

    public String getAccountName() {
        return getLastAccount(this).getDisplayName();
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    /**
     * Non-interactive check: it only reuses a saved account that has both scopes. With none, it
     * returns quietly and never opens the sign-in screen.
     */
    public void checkSignIn() {
        if (signedIn) return;
        new SignInCheckTask(new WeakReference<>(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * One step per downloaded file when the dialog was started by startBackupDownload.
     */
    protected void incrementProgress() {
        progressDialog.incrementProgressBy(1);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    protected void setAvatar(Bitmap bitmap) {
        this.avatar = bitmap;
    }

    /**
     * When signed in, a click leads to a logout confirmation; otherwise it starts an interactive
     * sign-in.
     */
    protected void onDriveButtonClick() {
        if (isSignedIn()) {
            //Want to logout
            confirmLogout();
        } else signIn();
    }

    /**
     * Only the flag is cleared; the Drive clients and the cached avatar are kept.
     */
    protected void resetSignIn() {
        this.signedIn = false;
    }

    /**
     * The returned task completes in onActivityResult under request code 1, or fails when the
     * picker can't be opened.
     */
    protected Task<DriveId> pickFolder(DriveId parentFolder) {
        OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
                .setActivityStartFolder(parentFolder)
                .build();

        return openFilePicker(openOptions);
    }

    /**
     * The pending source is created first, then Drive is asked for the picker's IntentSender,
     * which is started under request code 1. If getting or starting the sender fails, the failure
     * listener fails the returned task. On success the task stays open until onActivityResult sets
     * it.
     */
    private Task<DriveId> openFilePicker(OpenFileActivityOptions openOptions) {
        fileIdResult = new TaskCompletionSource<>();
        getDriveClient()
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith((Continuation<IntentSender, Void>) task -> {
                    startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
                    return null;
                }).addOnFailureListener(fileIdResult::trySetException);
        return fileIdResult.getTask();
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns the collected bytes.
     */
    protected byte[] readFile(File source) throws IOException {
        InputStream is = new FileInputStream(source);
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        int len = 0;
        byte[] buf = new byte[1024];
        while ((len = is.read(buf)) != -1) {
            ba.write(buf, 0, len);
        }
        return ba.toByteArray();
    }

    /**
     * A title without the prefix keeps its whole last segment. With prefix P, "x/Pdir\rec.amr" becomes "Pdir\rec.amr", then "Pdir/rec.amr", and
     * getName gives "rec.amr".
     */
    protected File localFileFor(Metadata metadata) {
        String title = metadata.getTitle();
        // the local file name is the last path segment of the remote title starting at the prefix
        int index = title.indexOf(AppUtils.RECORDING_FILE_MARKER);
        // indexOf gives -1 when the prefix is absent, and Math.max turns that into 0 so the whole
        // title is kept.
        title = title.substring(Math.max(index, 0));
        title = new File(title.replace('\\', '/')).getName();
        // The recording directory is created if needed so the returned file can be opened for
        // writing.
        AppUtils.getRecordingDir(this).mkdirs();
        return new File(AppUtils.getRecordingDir(this), title);
    }

    /**
     * Downloads the head of the list and recurses from the success callback, so files go one at a
     * time in list order while the caller's list is emptied. The list must not be empty. The first
     * error ends the chain. With three entries, the progress reads 1, 2 and 3, and the completion
     * message appears after the third.
     */
    private void downloadFiles(List<Metadata> list, ExecutorService service) {
        Metadata metadata = list.get(0);
        DriveFile file = metadata.getDriveId().asDriveFile();
        File out = localFileFor(metadata);
        downloadFile(file, out, new DownloadCallback() {
            @Override
            public void onSuccess() {
                list.remove(0);
                incrementProgress();
                if (list.size() == 0) {
                    finishDownload(service);
                    showMessage(getString(StringIds.filesDownloaded));
                } else downloadFiles(list, service);
            }

            @Override
            public void onError(String message) {
                finishDownload(service);
                showToast(message);
            }
        });
    }

    /**
     * Runs on both success and error, so the list screen refreshes, the dialog closes and the
     * executor shuts down either way.
     */
    private void finishDownload(ExecutorService service) {
        RecordingListFragment.pendingRefresh = true;
        dismissProgress();
        service.shutdown();
    }

    /**
     * Opens the remote file read-only and copies it into target in 1 KB chunks, replacing any
     * existing content. The contents are discarded after the copy and before the callback runs. An
     * IOException during the copy goes to onError, which shows a toast and passes the message to
     * the callback.
     */
    private void downloadFile(DriveFile file, File target, DownloadCallback callback) {
        OpenFileCallback openCallback = new OpenFileCallback() {
            @Override
            public void onContents(DriveContents contents) {
                try {
                    InputStream is = contents.getInputStream();
                    OutputStream os = new FileOutputStream(target);
                    int len = 0;
                    byte[] buf = new byte[1024];
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    is.close();
                    os.flush();
                    os.close();

                    getResourceClient().discardContents(contents);
                    callback.onSuccess();
                    RecordingListFragment.pendingRefresh = true;
                } catch (IOException io) {
                    onError(io);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
                callback.onError(e.getMessage());
            }

            @Override
            public void onProgress(long l, long l1) {

            }
        };
        getResourceClient().openFile(file, DriveFile.MODE_READ_ONLY, openCallback);
    }

    /**
     * Reads the picked file's metadata to derive its local name. An existing local file is not
     * overwritten, and each failure path finishes the activity only when finishOnFail is set.
     */
    private void checkAndDownload(DriveFile driveFile, boolean finishOnFail) {
        DriveResourceClient client = getResourceClient();
        client.getMetadata(driveFile)
                .addOnSuccessListener(this, new OnSuccessListener<Metadata>() {
                    @Override
                    public void onSuccess(Metadata metadata) {
                        File out = localFileFor(metadata);
                        if (out.exists()) {
                            showToast("File Already exists");
                            if (finishOnFail) finish();
                        } else
                            downloadAndFinish(metadata.getDriveId().asDriveFile(), out, finishOnFail);
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showToast("Unable to retrieve metadata");
                if (finishOnFail) finish();
            }
        });
    }

    /**
     * Shows the loader around a single download. Both outcomes hide it, shut down the executor
     * and, when finishOnDone is set, finish the activity. Only success marks the list for refresh.
     */
    protected void downloadAndFinish(DriveFile file, File target, boolean finishOnDone) {
        showLoader();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        downloadFile(file, target, new DownloadCallback() {
            @Override
            public void onSuccess() {
                hideLoader();
                showToast("File successfully downloaded");
                executor.shutdown();
                RecordingListFragment.pendingRefresh = true;
                if (finishOnDone) finish();
            }

            @Override
            public void onError(String message) {
                hideLoader();
                showToast(message);
                executor.shutdown();
                if (finishOnDone) finish();
            }
        });
    }

    /**
     * Yes closes the dialog and then signs out; No only closes it.
     */
    private void confirmLogout() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getResources().getString(StringIds.logoutDialogTitle));
        dialog.setIcon(DrawableIds.logoutDialogIcon);

        dialog.setMessage("Want to logout from this account?");

        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                signOut();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Hides the loader that an interactive check showed, then calls the subclass hook
     * onDriveUnavailable.
     */
    private void onSignInFailed() {
        this.signedIn = false;
        hideLoader();
        showToast("Sign-in failed.");
        onDriveUnavailable();
    }

    /**
     * Builds a new horizontal dialog that back presses and outside touches can't close, running
     * from 0 to max, and stores it in the shared field in place of the previous reference.
     */
    protected ProgressDialog showProgress(int max, String title) {
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(title);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(max);
        progressDialog.show();
        return this.progressDialog;
    }

    protected void dismissProgress() {
        this.progressDialog.dismiss();
    }

    /**
     * The progress maximum equals the file count, so one increment per file fills the bar.
     * downloadFiles consumes the passed list.
     */
    protected void startBackupDownload(List<Metadata> metadata) {
        progressDialog = showProgress(metadata.size(), "Downloading...");
        downloadFiles(metadata, Executors.newSingleThreadExecutor());
    }

    /**
     * On success only resetSignIn runs, so the Drive clients stay set. A failure leaves the
     * signed-in state as it was.
     */
    private void signOut() {
        showLoader();
        GoogleSignInClient client = getSignInClient(this);
        client.signOut()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        hideLoader();
                        resetSignIn();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                hideLoader();
                showToast("Error In Sigh Out");
            }
        });
    }

    /**
     * A record without metadata is reported as an error without a Drive call. The callback may be
     * null on every path.
     */
    protected void deleteRecord(CallRecord record, DownloadCallback callback) {
        if (record.metadata == null) {
            if (callback != null)
                callback.onError("Null CallRecordInfo ");
        } else {
            DriveFile file = record.metadata.getDriveId().asDriveFile();
            deleteFile(file, callback);
        }
    }

    /**
     * Same path as deleteRecord, but takes the metadata directly.
     */
    protected void deleteMetadata(Metadata metadata, DownloadCallback callback) {
        if (metadata == null) {
            if (callback != null)
                callback.onError("Null Metadata ");
        } else {
            DriveFile file = metadata.getDriveId().asDriveFile();
            deleteFile(file, callback);
        }
    }

    /**
     * The activity-scoped listeners run on the main thread and are dropped once the activity
     * stops, so the callback may then never be called.
     */
    private void deleteFile(DriveFile file, DownloadCallback callback) {
        DriveResourceClient client = getResourceClient();
        client.delete(file)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (callback != null)
                            callback.onSuccess();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0: sign-in request, 1: Drive file picker
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    onSignInFailed();
                } else {
                    // The task from getSignedInAccountFromIntent is read at once with
                    // isSuccessful, without waiting for a listener.
                    Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (getAccountTask.isSuccessful()) {
                        onSignedIn(getAccountTask.getResult());
                    } else onSignInFailed();
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra(
                            OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    fileIdResult.setResult(driveId);
                } else if (!fileIdResult.getTask().isComplete()) {
                    fileIdResult.setException(new RuntimeException("Unable to open file"));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called right after the Drive clients are set, on each successful sign-in.
     */
    protected abstract void onDriveReady();

    /**
     * Called after a declined or failed sign-in.
     */
    protected abstract void onDriveUnavailable();

    /**
     * Holds the activity weakly so a slow download does not keep it alive. A null bitmap, or an
     * activity already collected, leaves the current avatar unchanged.
     */
    private static class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<DriveBaseActivity> activityRef;

        private AvatarLoadTask(WeakReference<DriveBaseActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        protected Bitmap doInBackground(String... uri) {
            return AppUtils.loadBitmap(uri[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            DriveBaseActivity activity = activityRef.get();
            if (bitmap != null && activity != null)
                activity.setAvatar(bitmap);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // checkSignIn itself returns at once when the activity is already signed in.
        if (pendingSignIn) {
            pendingSignIn = false;
            checkSignIn();
        }
    }

    /*region Account*/
    private GoogleSignInAccount getLastAccount(Context context) {
        // Returns null when no account has signed in on this device.
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    /**
     * Requests both Drive scopes plus email and profile. These match requiredScopes, which
     * SignInCheckTask uses to decide whether the saved account is enough.
     */
    private GoogleSignInClient getSignInClient(Context context) {
        return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .requestEmail()
                .requestProfile()
                .build());
    }
    /*endregion*/

    private static class SignInCheckTask extends AsyncTask<Context, Void, Object> {
        private final WeakReference<DriveBaseActivity> activityRef;
        /**
         * When false, the task never shows the loader or the sign-in screen. checkSignIn passes
         * false and signIn passes true.
         */
        private final boolean interactive;

        private SignInCheckTask(WeakReference<DriveBaseActivity> activityRef) {
            this(activityRef, false);
        }

        private SignInCheckTask(WeakReference<DriveBaseActivity> activityRef, boolean interactive) {
            this.activityRef = activityRef;
            this.interactive = interactive;
        }

        /**
         * Returns the saved account when it holds every required scope, else the sign-in Intent
         * when interactive, else null. For example, an account granted only SCOPE_FILE fails
         * containsAll and, when interactive, leads to the sign-in screen.
         */
        @Override
        protected Object doInBackground(Context... objects) {
            DriveBaseActivity activity = activityRef.get();
            GoogleSignInAccount account = activity.getLastAccount(objects[0]);
            if (account != null && account.getGrantedScopes().containsAll(activity.requiredScopes()))
                return account;
            else return interactive ? activity.getSignInClient(objects[0]).getSignInIntent() : null;
        }

        /**
         * Null does nothing. An account goes straight to onSignedIn, and an Intent starts sign-in
         * under request code 0, which onActivityResult handles.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                DriveBaseActivity activity = activityRef.get();
                if (o instanceof GoogleSignInAccount) activity.onSignedIn((GoogleSignInAccount) o);
                else activity.startActivityForResult((Intent) o, 0);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (interactive) activityRef.get().showLoader();
        }
    }

    /**
     * region Drive
     */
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
     * Built fresh on each call so containsAll can compare it with the account's granted scopes
     * regardless of order.
     */
    private Set<Scope> requiredScopes() {
        Set<Scope> scopes = new HashSet<>(2);
        scopes.add(Drive.SCOPE_FILE);
        scopes.add(Drive.SCOPE_APPFOLDER);
        return scopes;
    }

    /**
     * The dialog can't be closed by back or an outside touch, so one of the two buttons decides.
     * finishOnCancel also controls the failure paths in checkAndDownload.
     */
    protected void askDownload(Context context, DriveId remoteId, boolean finishOnCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("Do you want to download?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                checkAndDownload(remoteId.asDriveFile(), finishOnCancel);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                if (finishOnCancel) finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Needs sign-in. Lists the non-trashed folders directly under the Drive root and hands the
     * buffer to BackupFolderListener, which hides the loader shown here. A failure getting the
     * root or running the query reaches the failure listener.
     */
    protected void searchBackupFolder(boolean finishOnFail) {
        if (!isSignedIn()) {
            showToast(getString(StringIds.signInRequired));
            return;
        }
        showLoader();
        DriveResourceClient client = getResourceClient();
        client.getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(Task<DriveFolder> task) throws Exception {
                        DriveFolder parent = task.getResult();
                        Query query = new Query.Builder()
                                .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"), Filters.eq(SearchableField.TRASHED, false)))
                                .build();
                        return getResourceClient().queryChildren(parent, query);
                    }

                }).addOnSuccessListener(this, new BackupFolderListener(this, finishOnFail))
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideLoader();
                        e.printStackTrace();
                        showToast(e.getMessage());
                        if (finishOnFail) finish();
                    }
                });
    }


    /**
     * Interactive form of checkSignIn: it runs even when already signed in, shows the loader and
     * may open the sign-in screen.
     */
    protected void signIn() {
        new SignInCheckTask(new WeakReference<>(this), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /*endregion*/

    public interface DownloadCallback {
        void onSuccess();

        void onError(String message);
    }
}
