/*
 * Drives the call-recording service end to end under Robolectric by replaying the phone's
 * call-state broadcasts. phone() sends one state change, answer() sends off-hook and builds the
 * service from whatever intent the receiver started, and hangUp() sends idle, checks that the
 * receiver asked for a stop and destroys the service. Results are read from the recording folder
 * on disk, which setUp empties, and from the notification manager's shadow, where id 209 is the
 * running notification and id 1 the finished one. The helpers must run in that order for each
 * call, because each one pops the next started or stopped service from the application shadow's
 * queues. Preferences set before answer() choose the audio source, duration limit, notification
 * and toast behaviour.
 */
package com.app.autocallrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.AppNotificationActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import app.fragment.RecordingListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CallRecordServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test reads notifications through this shadow, so the ids it checks (209 while
     * recording, 1 once finished) must match the ids the service posts.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    @Before
    public void setUp() {
        // The permissions are granted before any broadcast; recording, reading phone state and
        // reading the call log each depend on them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // Robolectric's MediaRecorder writes nothing; slot 2 records through AudioRecord (silence here).
        Prefs.putInt(app, "PREF_AUDIO_SOURCE_RECORDING", 2);
        // the folder lives on shared storage, which other tests in this JVM may have written to
        File[] old = AppUtils.getRecordingDir(app).listFiles();
        // Only direct children are deleted, so count() and the single-file checks start from an
        // empty folder.
        if (old != null) for (File f : old) f.delete();
    }

    @Test
    public void anAnsweredCallIsRecordedNotifiedAndListed() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Alice Smith", "+15550100");
        StartApp.addCall("+15550177", CallLog.Calls.OUTGOING_TYPE, 30);
        Activity home = StartApp.run(false);
        ViewPager pager = home.findViewById(R.id.container);
        // The jump is instant (no smooth scroll), so the page is settled by the single idle() that
        // follows.
        pager.setCurrentItem(3, false);
        StartApp.idle();

        // The phone: rings from a number, the call is answered, then ended; the in-call screen covers the app meanwhile.
        ReflectionHelpers.callInstanceMethod(home, "performPause");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+15550100");
        ServiceController<CallRecordService> service = answer("+15550100");
        // The custom content view is inflated into a throwaway FrameLayout to read the timer text;
        // the pattern "00:0\d" accepts only the first ten seconds, for example "00:03".
        TextView timer = (TextView) notifications.getNotification(209).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.txt_timer);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:0\\d"));
        hangUp(service);

        // listFiles() is used directly here; setUp emptied the folder, so exactly one file means
        // exactly one recording came from this call.
        File[] files = AppUtils.getRecordingDir(app).listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        // The caller's number and the direction are both recovered from the file name alone, so
        // the naming scheme carries them.
        assertEquals("+15550100", AppUtils.getNumberFromFileName(name));
        assertTrue(name, AppUtils.isIncoming(name));
        assertTrue(files[0].length() > 0);
        // Hanging up must clear the running notification (209) and post the finished one (1),
        // whose text joins the contact's name and the number with a space.
        assertNull(notifications.getNotification(209));
        Notification recorded = notifications.getNotification(1);
        assertEquals("Alice Smith +15550100", recorded.extras.getString(Notification.EXTRA_TEXT));

        // Back in the app, the recordings page lists the call.
        ReflectionHelpers.callInstanceMethod(home, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "call ended"));
        View page = null;
        // If no RecordingListFragment is attached, page stays null and collectTexts below gets a
        // null view.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (f instanceof RecordingListFragment) page = f.requireView();
        List<String> texts = new ArrayList<>();
        // The list loads off the main thread, so this polls up to 50 times at 20 ms (about one
        // second) until the contact's name appears.
        for (int i = 0; i < 50 && !texts.contains("Alice Smith"); i++) {
            Thread.sleep(20);
            StartApp.idle();
            texts.clear();
            StartApp.collectTexts(page, texts);
        }
        assertTrue(texts.toString(), texts.contains("Alice Smith") && texts.contains("Total recordings: 1"));

        // Play opens the player on the recording, through the notification screen.
        Intent play = shadowOf(recorded.actions[1].actionIntent).getSavedIntent();
        Activity hop = Robolectric.buildActivity(AppNotificationActivity.class, play).setup().get();
        // AppNotificationActivity is expected to forward at once, so the first started activity
        // must be the player, carrying the recording's path.
        Intent player = shadowOf(hop).getNextStartedActivity();
        assertEquals(CallPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(files[0].getPath(), player.getStringExtra("PARAM_FILE_PATH"));
        // Note goes through the launcher to the home screen, which opens the note editor on it.
        Intent note = shadowOf(recorded.actions[0].actionIntent).getSavedIntent();
        shadowOf(app).clearNextStartedActivities(); // the player's start above is not the note's
        Activity editor = StartApp.run(note, false);
        assertEquals(AddNoteActivity.class, editor.getClass());
        assertEquals(files[0].getPath(), editor.getIntent().getStringExtra("PARAM_FILE_PATH"));
    }

    @Test
    public void listedContactsMatchOnTheirLastTenDigitsWhateverTheFormatAndABootStartRecordsNothing() throws Exception {
        StartApp.installPhone();
        StartApp.addContact("Bob Jones", "+1 555-010-0199");
        // The settings page's picker: Bob is the one contact to ignore.
        pick(true);

        // The stored value 2 is taken as it stands; with Bob ticked as ignored by pick(true), the
        // call must leave no new file.
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 2);
        assertFalse(call("+15550100199", true));
        // the caller-ID conditions are not accepted before the app's start: no after-call screen
        assertNull(shadowOf(app).getNextStartedActivity());

        // At boot the app starts the service with no call: nothing is recorded.
        int before = count();
        // The boot broadcast goes through the real receiver; idling lets it start the service,
        // whose intent is then popped below.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        StartApp.idle();
        // This builds the service from the boot-time intent with no preceding call-state
        // broadcast, so no running notification may appear.
        ServiceController<CallRecordService> boot = Robolectric.buildService(CallRecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertFalse(running());
        boot.destroy();
        assertEquals(before, count());
    }

    @Test
    public void theDurationLimitEndsTheRecordingMidCallAndTheAudioModeIsRestored() throws Exception {
        // Slot 0 is used here so that a MediaRecorder exists, because the test needs its info
        // listener.
        Prefs.putInt(app, "PREF_AUDIO_SOURCE_RECORDING", 0); // MediaRecorder's voice-call source
        Prefs.putBoolean(app, "PREF_NO_CALL_LIMIT", false);
        Prefs.putInt(app, "PREF_RECORD_DURATION", 5);
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);

        ServiceController<CallRecordService> service = answer("+15550100300");
        assertTrue(running());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        // Five minutes in, the recorder reports the limit; the call goes on.
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "recorder");
        // The shadow's stored info listener is called directly with
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, as the recorder would do when the limit hits.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        StartApp.idle();
        assertFalse(running());
        // No contact exists for this number, so the finished notification's text is the bare
        // number.
        assertEquals("+15550100300", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // The call only ends here, after the recording has already stopped; hangUp must still find
        // a stop request from the receiver.
        hangUp(service);
    }

    @Test
    public void stopOnTheRunningNotificationKeepsTheRecordingAndTheListReloadsWithTheNotificationOff() throws Exception {
        Prefs.putBoolean(app, "PREF_NOTIFICATION", false);
        RecordingListFragment.pendingRefresh = false;

        ServiceController<CallRecordService> service = answer("+15550100400");
        assertTrue(running());
        // The Stop button's broadcast.
        PendingIntent.getBroadcast(app, 0, new Intent("ACTION_STOP_RECORDING_INTERNAL").setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        StartApp.idle();
        assertFalse(running());
        assertEquals(1, count());
        // With PREF_NOTIFICATION off, stopping leaves the file but posts no finished notification.
        assertNull(notifications.getNotification(1));
        // The recordings page reloads when it is next shown.
        assertTrue(RecordingListFragment.pendingRefresh);
        hangUp(service);
    }

    @Test
    public void theStartToastShowsOnlyForTheSwitchedOnDirection() throws Exception {
        // the settings page's switches: incoming off, outgoing on
        Prefs.putBoolean(app, "PREF_SHOW_INCOMING_TOAST", false);
        Prefs.putBoolean(app, "PREF_SHOW_OUTGOING_TOAST", true);
        // Incoming with its toast switch off: the call records but shows no toast, so the count
        // stays 0.
        assertTrue(call("+15550100", true));
        assertEquals(0, ShadowToast.shownToastCount());
        // Outgoing with its switch on: exactly one toast, with the recording-started text.
        assertTrue(call("+15550177", false));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.recording_started_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The settings page's contact picker, to ignore or to record only: the user ticks the first contact and saves. */
    private void pick(boolean ignored) {
        Activity picker = Robolectric.buildActivity(SelectedContactActivity.class,
                new Intent(app, SelectedContactActivity.class).putExtra("isIgnored", ignored)).setup().get();
        ListView list = picker.findViewById(R.id.contact_list);
        // Clicks list position 0 with a null view and id 0, which is enough for the picker to mark
        // the first contact.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.save_contacts_button).performClick();
    }

    /** One call through the phone's broadcasts; true when it left a new recording. */
    private boolean call(String number, boolean incoming) throws Exception {
        int before = count();
        // Only incoming calls get a ringing broadcast; an outgoing call goes straight to off-hook,
        // which is how the service can tell the direction.
        if (incoming) phone(TelephonyManager.EXTRA_STATE_RINGING, number);
        hangUp(answer(number));
        // Compares file counts rather than names, so any new file counts as a recording, whatever
        // its content.
        return count() > before;
    }

    private int count() {
        File[] files = AppUtils.getRecordingDir(app).listFiles();
        // listFiles() returns null when the folder does not exist, which counts as zero
        // recordings.
        return files == null ? 0 : files.length;
    }

    /** The phone's call-state broadcast. */
    public static void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // The broadcast goes to the real manifest receivers; idling the main looper afterwards
        // makes them run before this method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call goes off hook: the host runs the service the receiver started, and waits for it to record. */
    private ServiceController<CallRecordService> answer(String number) throws Exception {
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        // The service is not started automatically under Robolectric; the receiver's startService
        // call is only queued, so the test pops its intent and builds the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        ServiceController<CallRecordService> service = Robolectric.buildService(CallRecordService.class, started).create().startCommand(0, 1);
        // until it records, or stops itself at once
        for (int i = 0; i < 100 && !running() && shadowOf(app).getNextStoppedService() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    /** The running notification (timer, Stop) is up: the recorder has started. */
    private boolean running() {
        Notification n = notifications.getNotification(209);
        // The finished notification has no custom content view, so only the running one with its
        // timer layout passes this check.
        return n != null && n.contentView != null;
    }

    /** The call ends: the receiver asks the service to stop, and the host destroys it. */
    private void hangUp(ServiceController<CallRecordService> service) {
        // The idle state carries no number; the receiver must answer it by asking the service to
        // stop, which the next line asserts.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // This empties the stopped-service queue, including the service's own stop on destroy, so
        // the next answer() or hangUp() sees only new entries.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the service's own stop on its way out
        }
    }
}
