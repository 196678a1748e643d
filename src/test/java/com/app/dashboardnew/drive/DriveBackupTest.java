/*
 * Tests the backup tool and the Drive upload and restore paths against the Drive client the app
 * uses, with a local recordings folder and a folder titled FOLDER at the Drive root. Each test
 * starts with the remembered account cleared; rememberAccount() then stores a signed-in account in
 * the library's store, which the tool finds instead of asking for the sign-in screen. upload()
 * builds the share activity with CallRecord entries as the recordings page would. backupFolder()
 * reads the Drive folder back as a map from title to content, and waitFor() pumps the main looper
 * until a condition holds so that background work can finish.
 */
package com.app.dashboardnew.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.drive.GoogleDriveShareActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.obvorio.apps.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The BACKUP tool and the upload of selected recordings, over the Drive stand-in's local folder. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * backupFolder() and the restore test look for the backup folder by this exact title at the
     * Drive root.
     */
    private static final String FOLDER = "Auto Call Recorder Files";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetAccount() {
        // Runs before every test, so no account from an earlier test or class reaches this one.
        zbn.zbc(app).zbd();
    }

    @Test
    public void backupToolSignsInShowsTheAccountAndSignOutResetsTheCard() throws Exception {
        ShowFragmentToolsActivity tool = openBackupTool().get();
        // no account yet: the tool asks for the sign-in screen; the host answers with the chosen account
        Intent signIn = waitFor(tool, () -> shadowOf(tool).peekNextStartedActivityForResult() != null)
                .getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = rememberAccount();
        shadowOf(tool).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        idle();
        assertEquals("Ann Example", text(tool, R.id.name_text));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // the sign-in check's loader
        assertEquals("ann@example.com", text(tool, R.id.email_text));
        assertTrue(tool.getSupportFragmentManager().findFragmentById(R.id.tools_container) instanceof DriveFragment2);

        // the host has no Play services to revoke through: the library's own mode for that (3) signs out locally
        java.lang.reflect.Field mode = GoogleSignInClient.class.getDeclaredField("zba");
        mode.setAccessible(true);
        // Passing null as the receiver works only because the field is static; the value changes
        // the class for the rest of the JVM run.
        mode.setInt(null, 3);
        tool.findViewById(R.id.account_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(tool, () -> !tool.isSignedIn());
        assertEquals(app.getString(R.string.signed_out_label), text(tool, R.id.name_text));
        assertTrue(tool.findViewById(R.id.email_text).getVisibility() != android.view.View.VISIBLE);
        // Signing out removes the Drive fragment from the tool's container, so the lookup returns
        // null.
        assertEquals(null, tool.getSupportFragmentManager().findFragmentById(R.id.tools_container));
    }

    @Test
    public void selectedRecordingsAreUploadedOnceAndASameTitleFileIsReplaced() throws Exception {
        rememberAccount();
        File first = recording("IN_5550100_1700000000000.amr", "first");
        File second = recording("OUT_5550177_1700000100000.amr", "second");
        upload(first, second);
        Map<String, String> backup = backupFolder();
        // Two distinct file names give two entries in the backup folder.
        assertEquals(2, backup.size());
        assertEquals("first", backup.get(first.getName()));
        assertEquals("second", backup.get(second.getName()));

        write(first, "first, longer");
        upload(first);
        backup = backupFolder();
        // The second upload of the same title leaves the count at 2 and updates the content, so
        // the old file was replaced rather than duplicated.
        assertEquals(2, backup.size());
        assertEquals("first, longer", backup.get(first.getName()));

        // a recording that can't be read is reported, not uploaded empty
        upload(new File(first.getParentFile(), AppUtils.RECORDING_FILE_MARKER + "IN_5550999_1700000200000.amr"));
        assertEquals(2, backupFolder().size());
        assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreDownloadsThePickedBackupIntoTheRecordingsFolder() throws Exception {
        rememberAccount();
        // the recordings page has run before (its one-time scan of the storage is done)
        com.app.autocallrecorder.utils.Prefs.putBoolean(app, "IS_FILE_MOVED", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        DriveResourceClient drive = Drive.getDriveResourceClient(app, null);
        DriveFolder folder = drive.createFolder(drive.getRootFolder().getResult(),
                new MetadataChangeSet.Builder().setTitle(FOLDER).setMimeType(DriveFolder.MIME_TYPE).build()).getResult();
        DriveContents contents = drive.createContents().getResult();
        contents.getOutputStream().write("backed up".getBytes(StandardCharsets.UTF_8));
        String name = AppUtils.RECORDING_FILE_MARKER + "IN_5550100_1700000300000.amr";
        drive.createFile(folder, new MetadataChangeSet.Builder().setTitle("Ann_" + name).setMimeType("audio/mpeg").build(), contents);
        // The empty query returns all children; the folder holds only this file, so the first
        // entry is the backup to restore.
        Metadata backedUp = drive.queryChildren(folder, new Query.Builder().build()).getResult().iterator().next();

        org.robolectric.android.controller.ActivityController<ShowFragmentToolsActivity> tools = openBackupTool();
        ShowFragmentToolsActivity tool = tools.get();
        waitFor(tool, tool::isSignedIn);
        tool.findViewById(R.id.backup_layout).performClick();
        idle();
        // the picker opens in the backup folder; the user picks the file and confirms
        tool.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, backedUp.getDriveId()));
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        File restored = new File(AppUtils.getRecordingDir(app), name);
        assertTrue(restored.isFile());
        assertEquals("backed up", read(restored));
        // back on the list, the restored recording shows
        tools.pause().resume();
        java.util.List<String> texts = new ArrayList<>();
        waitFor(tool, () -> {
            texts.clear();
            com.obvorio.apps.StartApp.collectTexts(tool.findViewById(R.id.tools_container), texts);
            return texts.toString().contains("5550100");
        });
    }

    private org.robolectric.android.controller.ActivityController<ShowFragmentToolsActivity> openBackupTool() {
        Intent intent = new Intent(app, ShowFragmentToolsActivity.class).putExtra("type", "BACKUP");
        org.robolectric.android.controller.ActivityController<ShowFragmentToolsActivity> tool =
                Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup();
        idle();
        return tool;
    }

    /** The account the device remembers after the sign-in screen, with the Drive scopes granted. */
    public static GoogleSignInAccount rememberAccount() {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", null, "ann@example.com", "Ann Example", "Ann", "Example",
                null, Long.MAX_VALUE / 2000, "1", new java.util.HashSet<>(Arrays.asList(Drive.SCOPE_FILE, Drive.SCOPE_APPFOLDER)));
        // as the sign-in screen keeps it (the library's store, with its in-memory copy)
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return account;
    }

    /** The selection the recordings page sends to the share screen. */
    private void upload(File... files) throws Exception {
        ArrayList<CallRecord> records = new ArrayList<>();
        for (File f : files) {
            CallRecord record = new CallRecord();
            // Only the file is set; the share screen is expected to need nothing else from each
            // record.
            record.file = f;
            records.add(record);
        }
        Intent intent = new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", records);
        // The toast count is taken before the activity starts, so an older toast with the same
        // text cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        GoogleDriveShareActivity share = Robolectric.buildActivity(GoogleDriveShareActivity.class, intent).setup().get();
        // the last step reports the whole selection
        waitFor(share, () -> ShadowToast.shownToastCount() > toasts && Arrays.asList("Files Synced Successfully",
                app.getString(R.string.upload_failed)).contains(ShadowToast.getTextOfLatestToast()));
    }

    /** title -> content of each file in the backup folder. */
    private Map<String, String> backupFolder() throws Exception {
        DriveResourceClient drive = Drive.getDriveResourceClient(app, null);
        // A TreeMap keeps the titles sorted; a duplicate title would overwrite its earlier entry,
        // so the size checks also catch missing replacements.
        Map<String, String> files = new TreeMap<>();
        for (Metadata folder : drive.queryChildren(drive.getRootFolder().getResult(), new Query.Builder().build()).getResult()) {
            // Only the root child titled FOLDER is read; other root entries are skipped.
            if (!folder.getTitle().equals(FOLDER)) continue;
            for (Metadata m : drive.queryChildren(folder.getDriveId().asDriveFolder(), new Query.Builder().build()).getResult()) {
                // The map is returned right after these calls, so the assertions count on
                // onContents having run by then.
                drive.openFile(m.getDriveId().asDriveFile(), DriveFile.MODE_READ_ONLY, new OpenFileCallback() {
                    public void onContents(DriveContents contents) {
                        try {
                            files.put(m.getTitle(), read(contents.getInputStream()));
                        } catch (Exception e) {
                            // Errors while reading are wrapped in AssertionError so that they fail
                            // the test from inside the callback.
                            throw new AssertionError(e);
                        }
                    }

                    public void onError(Exception e) {
                        throw new AssertionError(e);
                    }

                    public void onProgress(long done, long expected) {
                    }
                });
            }
        }
        return files;
    }

    private File recording(String fields, String content) throws Exception {
        File dir = AppUtils.getRecordingDir(app);
        dir.mkdirs();
        // The marker prefix comes before the direction, number and time fields, so the file is
        // named as the app names its recordings.
        File f = new File(dir, AppUtils.RECORDING_FILE_MARKER + fields);
        write(f, content);
        return f;
    }

    private static void write(File f, String content) throws Exception {
        // Opening with FileOutputStream truncates the file, so a rewrite replaces the old content
        // instead of appending to it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File f) throws Exception {
        return read(new java.io.FileInputStream(f));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the caller's stream even when the copy fails.
        try (InputStream i = in) {
            i.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while background tasks (sign-in check, photo) finish. */
    private static org.robolectric.shadows.ShadowActivity waitFor(Activity activity, BooleanSupplier done) throws Exception {
        // This polls up to 200 times at 20 ms (about four seconds) and then asserts the condition,
        // so a timeout fails the test here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(String.valueOf(done), done.getAsBoolean());
        // The activity's shadow is returned so callers can chain a started-activity lookup onto
        // the wait.
        return shadowOf(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
