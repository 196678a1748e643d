/*
 * Robolectric tests that drive the recording settings screen inside SettingActivity and then check
 * what the call recorder, the saved preferences and the recording files do as a result. Each test
 * opens the screen through openSettings and changes controls with click, which also drains the
 * main looper. It then simulates a call with call, which starts CallRecordService and reads its
 * private MediaRecorder by reflection to see how it was set up. The screen and the service share
 * state only through Prefs, the application context and external storage, so each setting is
 * changed first and the next simulated call shows its effect.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.constants.Constants;
import com.app.autocallrecorder.services.CallRecordService;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.SettingActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import app.model.ToolType;
import engine.app.ads.utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingSettingsFragmentTest {
    /**
     * Robolectric's application context; the service, the prefs and the system managers are all
     * reached through it, so the screen and the recorder see the same state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs main-looper tasks posted up to one second ahead; without it, work posted by a click or
     * by setup would not have run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The settings screen as MainActivity opens it. */
    private ActivityController<SettingActivity> openSettings() {
        // setup() takes the activity through create, start, resume and visible, so its fragment
        // and views exist before any findViewById.
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        idle();
        return controller;
    }

    /**
     * Clicks the view and then drains the looper, so that any posted preference write or UI
     * refresh is finished before the caller asserts.
     */
    private static void click(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    /** A call as the app hands it to the recorder; returns the running service, or null when it did not record. */
    private ServiceController<CallRecordService> call(String number) throws Exception {
        Intent intent = new Intent(app, CallRecordService.class)
                .putExtra(Constants.EXTRA_NUMBER, number).putExtra(Constants.EXTRA_NAME, Constants.PRIMARY_MODE_NAME);
        // create() followed by a single startCommand with flags 0 and start id 1 stands for one
        // start of the service for one call.
        ServiceController<CallRecordService> service = Robolectric.buildService(CallRecordService.class, intent).create().startCommand(0, 1);
        // A null recorder field counts as not recorded; the service is then destroyed so it does
        // not carry over into the next call, and callers check the result with assertNull.
        if (recorder(service.get()) != null) return service;
        service.destroy();
        return null;
    }

    private static MediaRecorder recorder(CallRecordService service) throws Exception {
        // The name must match the private field in CallRecordService exactly, or getDeclaredField
        // throws NoSuchFieldException and every test that simulates a call fails.
        Field field = CallRecordService.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(service);
    }

    @Test
    public void switchesAndTheMinutesBarAreWhatTheRecorderReads() throws Exception {
        SettingActivity settings = openSettings().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // max is the volume expected during a call while louder volume is on; setting the stream
        // to 1 first lets both the raise and the later restore to 1 be seen.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);

        // Record calls off: a call is not recorded.
        click(settings, R.id.callRecordingToggle);
        // With recording off, call returns null because no recorder was created; the toggle is
        // clicked again right after to restore the default.
        assertNull(call("+15550100"));
        click(settings, R.id.callRecordingToggle);

        // Defaults: no limit, louder volume, the notification after the call.
        ServiceController<CallRecordService> service = call("+15550100");
        assertNotNull(service);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // A max duration of 0 on the shadow recorder means no limit was set.
        assertEquals(0, shadowOf(recorder(service.get())).getMaxDuration());
        service.destroy();
        // Notification id 1 appears only after destroy, that is after the call ends, and the
        // voice-call volume is back at the 1 set before the call.
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // A 5-minute limit, louder volume and the notification off.
        click(settings, R.id.noLimitToggle);
        // Turning no-limit off is what enables the bar; the assertion guards that order.
        SeekBar bar = settings.findViewById(R.id.durationSeekBar);
        assertTrue(bar.isEnabled());
        // setProgress does not fire onStopTrackingTouch, so the test calls it directly on the
        // fragment, which listens to the bar; the label then shows the value 5 read as minutes.
        bar.setProgress(5);
        ((SeekBar.OnSeekBarChangeListener) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_acr_settings)).onStopTrackingTouch(bar);
        assertEquals("5 minutes", ((TextView) settings.findViewById(R.id.durationLabel)).getText().toString());
        click(settings, R.id.increaseVolumeToggle);
        click(settings, R.id.notificationToggle);
        // Clears notification 1 left by the earlier call, so a null after the next call proves the
        // notification switch took effect.
        notifications.cancelAll();
        service = call("+15550100");
        // Five minutes traced to milliseconds: 5 * 60 * 1000 = 300000, the limit the recorder must
        // now carry.
        assertEquals(5 * 60 * 1000, shadowOf(recorder(service.get())).getMaxDuration());
        // The volume stays at 1 during this call because the louder-volume toggle was switched
        // off.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void pickedContactsDecideWhichCallsAreRecorded() throws Exception {
        // Two contacts are seeded for the picker; pick() ticks row 0, and the assertions below
        // show that row is the +15550100 contact.
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        StartApp.addContact("Bob Jones", "+15550199");
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        TextView summary = settings.findViewById(R.id.contactRecordText);

        click(settings, R.id.selectedContactRadio);
        assertEquals(app.getString(R.string.record_selected_contacts_summary), summary.getText().toString());
        pick(settings, R.id.selectedContactsLabel, false);
        // Pausing and resuming is what makes the screen re-read the saved selection and show the
        // count.
        controller.pause().resume();
        assertEquals("1 " + app.getString(R.string.contacts_selected),
                ((TextView) settings.findViewById(R.id.selectedContactsText)).getText().toString());
        // The number has spaces yet still matches the saved contact, so matching ignores that
        // formatting; destroy() is chained directly because a null result would throw here.
        call("+1 555 0100").destroy();
        // The other contact is not recorded while only selected contacts are.
        assertNull(call("+15550199"));

        click(settings, R.id.ignoreContactsRadio);
        assertEquals(app.getString(R.string.ignore_contacts_summary), summary.getText().toString());
        // The same picker, opened from the ignored label, must carry isIgnored true, and the same
        // first row is saved as ignored.
        pick(settings, R.id.ignoredContactsLabel, true);
        controller.pause().resume();
        assertEquals("1 " + app.getString(R.string.contacts_ignored),
                ((TextView) settings.findViewById(R.id.ignoredContactsText)).getText().toString());
        // The roles flip: the ignored contact is not recorded and the other one is.
        assertNull(call("+15550100"));
        call("+15550199").destroy();
    }

    /** Opens the picker from the label, ticks Alice and saves. */
    private void pick(SettingActivity settings, int label, boolean ignored) {
        click(settings, label);
        // Under Robolectric the click only queues the intent, so the picker is built by hand from
        // it below.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectedContactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ignored, intent.getBooleanExtra("isIgnored", false));
        SelectedContactActivity picker = Robolectric.buildActivity(SelectedContactActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.contact_list);
        // A null view is enough to select row 0; saving must then finish the picker.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.save_contacts_button).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aNewFolderTakesTheRecordingsAlong() throws Exception {
        File recording = AppUtils.createRecordingFile(app, "+15550100", Constants.PRIMARY_MODE_NAME, 3);
        // createNewFile must return true, so the file cannot already exist in the recording
        // folder.
        assertTrue(recording.createNewFile());
        File target = new File(Environment.getExternalStorageDirectory(), "Calls");
        assertTrue(target.mkdirs());
        SettingActivity settings = openSettings().get();

        click(settings, R.id.folderLayout);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectFolderActivity.class.getName(), intent.getComponent().getClassName());
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.folder_list);
        int row = -1;
        // The row is found by its label rather than assumed; if "Calls" were absent, row would
        // stay -1.
        for (int i = 0; i < list.getCount(); i++) if ("Calls".equals(list.getItemAtPosition(i))) row = i;
        list.performItemClick(null, row, row);
        picker.findViewById(R.id.select_folder_button).performClick();
        // The move runs off the main thread, so the test polls up to 100 times at 20 ms, about 2
        // seconds, draining the looper each time until the source file is gone.
        for (int i = 0; i < 100 && recording.exists(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();

        // While sound files are hidden, recordings land in a .Recordings subfolder of the chosen
        // folder.
        File moved = new File(target, ".Recordings/" + recording.getName());
        assertTrue(moved.exists());
        assertFalse(recording.exists());
        assertEquals(target.getPath(), ((TextView) settings.findViewById(R.id.recordingPathText)).getText().toString());
        // where the list and the recorder look
        assertEquals(moved.getParentFile(), AppUtils.getRecordingDir(app));

        // Showing the sound files renames the folder, and the list and recorder follow it.
        click(settings, R.id.showSoundFileToggle);
        // After the toggle the subfolder is the visible Recordings, and the existing file has
        // moved with it.
        assertEquals(new File(target, "Recordings"), AppUtils.getRecordingDir(app));
        assertTrue(new File(AppUtils.getRecordingDir(app), recording.getName()).exists());

        // A hidden folder turns showing off, and the shown recordings move into its ".Recordings".
        File hidden = new File(Environment.getExternalStorageDirectory(), ".Calls");
        assertTrue(hidden.mkdirs());
        // Sends the same local broadcast the folder picker uses, skipping its UI; the leading dot
        // in the folder name is what turns showing off.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("ACTION_SELECT_PATH").putExtra("path", hidden.getPath()));
        File hiddenCopy = new File(hidden, ".Recordings/" + recording.getName());
        // Same bounded polling as above, this time waiting for the copy to appear.
        for (int i = 0; i < 100 && !hiddenCopy.exists(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(hiddenCopy.exists());
        assertEquals(hiddenCopy.getParentFile(), AppUtils.getRecordingDir(app));
    }

    @Test
    public void thePasswordSectionKeepsTheCodesPremiumChecks() {
        // Unpaid: the section is hidden, and a saved password cannot be switched on.
        Prefs.putString(app, "PREF_SAVE_PASSWORD", "1234");
        Prefs.putBoolean(app, "PREF_NO_CALL_LIMIT", false);
        SettingActivity settings = openSettings().get();
        assertEquals(View.GONE, settings.findViewById(R.id.passwordSection).getVisibility());
        assertFalse(((CompoundButton) settings.findViewById(R.id.passwordToggle)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.durationLabel).getVisibility());

        // Paid (the test's own call): the switch shows the saved password; off clears it, on asks for a new one.
        AdUtils.isPro = true;
        try {
            // The screen is opened again because section visibility is decided when it is set up.
            settings = openSettings().get();
            assertEquals(View.VISIBLE, settings.findViewById(R.id.passwordSection).getVisibility());
            assertTrue(((CompoundButton) settings.findViewById(R.id.passwordToggle)).isChecked());
            // Opening the paid screen with a saved password also writes PREF_SHOW_PASSWORD as
            // true.
            assertTrue(Prefs.getBoolean(app, "PREF_SHOW_PASSWORD", false));
            click(settings, R.id.passwordToggle);
            // The default "x" differs from the expected empty string, so this proves the key was
            // written empty rather than removed.
            assertEquals("", Prefs.getStringOrDefault(app, "PREF_SAVE_PASSWORD", "x"));
            click(settings, R.id.passwordToggle);
            // Switching it on sets no password itself; it starts ChangePasswordActivity.
            assertEquals(ChangePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AdUtils.isPro = false;
        }
    }

    @Test
    public void theChosenFormatAndSourceAreWhatTheRecorderWrites() throws Exception {
        // a call recorded before: the recorder remembers its source, and opening the settings keeps it
        call("+15550100").destroy();
        SettingActivity settings = openSettings().get();
        // With -1 as the read default, getting 0 proves the key was actually written.
        assertEquals(0, Prefs.getInt(app, "PREF_AUDIO_SOURCE_RECORDING", -1));
        click(settings, R.id.audioFormatButton);
        // Item 1 of the format dialog is AAC, as the button text then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("AAC", ((TextView) settings.findViewById(R.id.audioFormatButton)).getText().toString());
        Spinner sources = settings.findViewById(R.id.audioSourceSpinner);
        // The source is chosen by its label; the spinner's listener runs only once the looper is
        // drained, hence idle().
        for (int i = 0; i < sources.getCount(); i++) if ("Microphone".equals(sources.getItemAtPosition(i))) sources.setSelection(i);
        idle();

        ServiceController<CallRecordService> service = call("+15550100");
        ShadowMediaRecorder recorder = shadowOf(recorder(service.get()));
        // Microphone maps to MIC, and AAC to an MPEG_4 container, the AAC encoder and an .mp4 file
        // name; the path doubles as the failure message.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().endsWith(".mp4"));
        service.destroy();
    }

    @Test
    public void theBackupEntryAndTheDeleteDelayThatDropsOlderRecordings() throws Exception {
        StartApp.installPhone();
        // The timestamp is 8 days back, 8 * 86,400,000 ms, which is older than the 7-day delay
        // checked at the end.
        File old = RecordingListFragmentTest.write(new File(AppUtils.getRecordingDir(app),
                AppUtils.RECORDING_FILE_MARKER + "IN_+15550100_" + (System.currentTimeMillis() - 8 * 86_400_000L) + ".amr"));
        File newer = RecordingListFragmentTest.record("+15550177", false);
        SettingActivity settings = openSettings().get();
        click(settings, R.id.backupButton);
        // Backup is started for a result, so it is read from the for-result queue rather than from
        // getNextStartedActivity.
        Intent backup = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ShowFragmentToolsActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals(ToolType.BACKUP.name(), backup.getStringExtra("type"));

        // The delete delay list opens again after a pick.
        View options = settings.findViewById(R.id.deleteOptionsLayout);
        assertEquals(View.GONE, options.getVisibility());
        click(settings, R.id.deleteOptionButton);
        assertEquals(View.VISIBLE, options.getVisibility());
        click(settings, R.id.deleteOption2Text);
        assertEquals(View.GONE, options.getVisibility());
        // Choosing option 2 stores 2, and the read default of 4 rules out a missing key.
        assertEquals(2, Prefs.getInt(app, "PREF_RECORD_DELETE", 4));
        assertEquals(app.getString(R.string.delete_delay_2), ((TextView) settings.findViewById(R.id.deleteOptionButton)).getText().toString());
        click(settings, R.id.deleteOptionButton);
        assertEquals(View.VISIBLE, options.getVisibility());

        // After 7 days: the home screen's recordings page, as it loads, deletes the 8-day-old one.
        Activity home = RecordingListFragmentTest.home();
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(3, false);
        // Page 3 of the home ViewPager is the recordings page; loading it deletes the old file,
        // and waitFor polls until it is gone while the newer recording stays.
        RecordingListFragmentTest.waitFor(() -> !old.exists());
        assertTrue(newer.exists());
    }
}
