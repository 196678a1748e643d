/*
 * Drives the call player, the note screen and the notification entry point against recordings made
 * by the list fragment's test helper. Playback time advances only through the main looper's fake
 * clock, and the decoder reports five seconds for every file. Screens the player launches are
 * started by hand from the intents it recorded, and their results are sent back with
 * receiveResult. Each test relies on setUp resetting the recorder singleton and storage first.
 */
package com.app.autocallrecorder.activities;

import static app.fragment.RecordingListFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

import app.fragment.RecordingListFragment;
import app.fragment.RecordingListFragmentTest;
import app.recorder.RecordManager;

/** The call player, the note screen and the "recorded" notification's links. */
@RunWith(RobolectricTestRunner.class)
public class CallPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        // Releases the singleton so no recorder state from an earlier test leaks into this one.
        RecordManager.getInstance().release();
        StartApp.installPhone();
        // Each test starts with empty recording storage, so the file that record creates is the
        // only one.
        RecordingListFragmentTest.freshStorage();
        // the phone's decoder: every recording plays for five seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // frames come with the clock, as on a screen: the player's endless pulse animation can't spin in place
        ShadowChoreographer.setPaused(true);
    }

    /** The player as the recordings list opens it: the row's record and its position. */
    private CallPlayerActivity open(File file) {
        // A row filled by loadCallDetails from the file, carried as "call_data", with its list
        // position 0 in "pos".
        CallRecord row = new CallRecord();
        row.file = file;
        AppUtils.loadCallDetails(app, row);
        Intent intent = new Intent(app, CallPlayerActivity.class).putExtra("call_data", row).putExtra("pos", 0);
        return start(CallPlayerActivity.class, intent);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume, and the idle then runs the
        // tasks posted on the way.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void play(Duration time) {
        // Moves the fake clock forward and runs every task that falls due, so playback progress,
        // animation frames and delayed posts happen in that span.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playerPlaysPausesSeeksAndOffersTheCompleteScreenAfterPlayback() throws Exception {
        CallPlayerActivity player = open(record("+15550100", true));
        assertTrue(text(player, R.id.name_text).contains("+15550100"));
        // The 5000 ms reported by the media info provider, shown as minutes and seconds.
        assertEquals("00:05", text(player, R.id.duration_text));

        // Playback has started by itself: after 1.5 s the position shows 00:01.
        play(Duration.ofMillis(1500));
        assertEquals("00:01", text(player, R.id.position_text));
        // The first tap pauses, so two more seconds leave the position at 00:01; the second tap
        // resumes.
        player.findViewById(R.id.play_button).performClick();
        play(Duration.ofSeconds(2));
        assertEquals("00:01", text(player, R.id.position_text));
        player.findViewById(R.id.play_button).performClick();

        SeekBar seek = player.findViewById(R.id.seek_bar);
        // Goes through the bar's listener with fromUser true, as a drag would, to seek to the 3000
        // ms mark.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3000, true);
        play(Duration.ofMillis(500));
        assertEquals("00:03", text(player, R.id.position_text));

        // Three more seconds pass the five-second end, so playback completes and the player starts
        // the complete screen.
        play(Duration.ofSeconds(3));
        Intent complete = shadowOf(player).getNextStartedActivity();
        assertEquals(CallPlayerComplete.class.getName(), complete.getComponent().getClassName());
        CallPlayerComplete screen = start(CallPlayerComplete.class, complete);
        // Answering no finishes that screen; the play button stays selected until its result
        // reaches the player.
        screen.findViewById(R.id.no_text).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(player.findViewById(R.id.play_button).isSelected());
        shadowOf(player).receiveResult(complete, shadowOf(screen).getResultCode(), null);
        assertFalse(player.findViewById(R.id.play_button).isSelected());

        // a closed player's pulse stops
        ActivityController<CallPlayerActivity> closed = Robolectric.buildActivity(CallPlayerActivity.class, player.getIntent()).setup();
        play(Duration.ofSeconds(1));
        View pulse = closed.pause().stop().destroy().get().findViewById(R.id.pulse_image);
        float alpha = pulse.getAlpha();
        play(Duration.ofSeconds(2));
        assertEquals(alpha, pulse.getAlpha(), 0f);
    }

    @Test
    public void playerCallsBackSharesTakesANoteAndDeletesTheRecording() throws Exception {
        File file = record("+15550100", true);
        CallPlayerActivity player = open(file);

        // With CALL_PHONE granted, tapping the name dials directly with ACTION_CALL rather than
        // only opening the dialer.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        player.findViewById(R.id.name_text).performClick();
        Intent call = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+15550100"), call.getData());

        shadowOf(player).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, so the send intent is the one wrapped in
        // EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Cleared first, so the assertion below proves saving the note set it.
        RecordingListFragment.pendingRefresh = false;
        player.findViewById(R.id.note_text).performClick();
        Intent noteIntent = shadowOf(player).getNextStartedActivity();
        AddNoteActivity note = start(AddNoteActivity.class, noteIntent);
        ((TextView) note.findViewById(R.id.et_note)).setText("ask for the invoice");
        note.findViewById(R.id.btn_save).performClick();
        // The note screen's result is delivered to the player as the framework would.
        shadowOf(player).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals("ask for the invoice", text(player, R.id.note_text));
        assertTrue(RecordingListFragment.pendingRefresh);
        // Saving the note renames the recording: the old path is gone and the new path comes back
        // as PARAM_FILE_PATH.
        assertFalse(file.exists());
        File renamed = new File(shadowOf(note).getResultIntent().getStringExtra("PARAM_FILE_PATH"));
        assertTrue(renamed.exists());

        shadowOf(player).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The delete runs after the one-second advance; the player then finishes with a "delete"
        // result naming position 0 so the list can drop that row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play(Duration.ofSeconds(1));
        assertFalse(renamed.exists());
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals("delete", shadowOf(player).getResultIntent().getStringExtra("type"));
        assertEquals(0, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void notificationsPlayActionOpensThePlayerWithTheRecordingsNote() throws Exception {
        File recorded = record("+15550100", true);
        // The note is part of the file name, after "_NOTE_", so the renamed file is what carries
        // "pay the bill".
        File file = new File(recorded.getParentFile(), recorded.getName().replace(".amr", "_NOTE_pay the bill.amr"));
        assertTrue(recorded.renameTo(file));
        Intent intent = new Intent(app, AppNotificationActivity.class)
                .putExtra("PARAM_FILE_PATH", file.getPath()).putExtra("PARAM_FROM_NOTI", true)
                .putExtra("PARAM_FILE_TYPE", "PARAM_FILE_PLAYER");

        // The notification screen only forwards: it finishes and starts the player with the file's
        // details.
        Activity notification = start(AppNotificationActivity.class, intent);
        assertTrue(notification.isFinishing());
        CallPlayerActivity player = start(CallPlayerActivity.class, shadowOf(notification).getNextStartedActivity());

        play(Duration.ofMillis(100));
        assertTrue(text(player, R.id.name_text), text(player, R.id.name_text).contains("+15550100"));
        assertEquals("pay the bill", text(player, R.id.note_text));
        // The expected date is worked out from the renamed file's name the same way the app does
        // it.
        assertEquals(AppUtils.formatDate(AppUtils.getDateFromName(file.getName())), text(player, R.id.date_text));
    }
}
