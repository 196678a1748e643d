/*
 * Records through the voice-recording tool, with Robolectric's audio capture fed by Tone, a
 * generator whose sample counter tells the test exactly which samples the app has read. record
 * taps the record button and waits for a few thousand more samples. stopAndSave taps stop and
 * waits for the saved name to appear in the shared preferences. assertWavOfTone then checks that
 * the file holds exactly tone[first..end). Because every sample the app reads is numbered, a lost,
 * repeated or extra sample shows up as a wrong size or a wrong value; the tests use this to check
 * pause, resume, calls and an unusable folder.
 */
package app.fragment;

import static app.fragment.RecordingListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.obvorio.apps.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.model.ToolType;

@RunWith(RobolectricTestRunner.class)
public class RecordingFragmentTest {

    /** The microphone: a saw tone (period 100 samples), in real time, 900 samples a read. */
    public static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The index of the next sample to hand out; the recording thread writes it and the test
         * thread reads it, hence volatile.
         */
        public volatile int next;

        public void await(int samples) throws InterruptedException {
            // Polls every 10 ms for at most 1000 rounds, about ten seconds, before failing with
            // "no sound".
            for (int i = 0; i < 1000 && next < samples; i++) Thread.sleep(10);
            assertTrue("no sound", next >= samples);
        }

        public static short at(int n) {
            // Rises by 300 with each sample, from -15000 at n = 0 to 14700 at n = 99, then starts
            // over.
            return (short) ((n % 100) * 300 - 15000);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // At most 900 samples a read, and a sleep of count/8 + 2 ms (114 ms for 900), which
            // keeps the pace near 8000 samples a second.
            int count = Math.min(size, 900);
            try {
                Thread.sleep(count / 8 + 2);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so that the recorder's thread still sees it.
                Thread.currentThread().interrupt();
            }
            // Samples are numbered across reads, so consecutive reads continue the same wave.
            for (int i = 0; i < count; i++) data[offset + i] = at(next++);
            return count;
        }
    }

    final Tone tone = new Tone();
    Activity tool;

    @Before
    public void openTool() throws Exception {
        // earlier tests' screens still hear the process-wide local broadcasts
        NumberTrackFragmentTest.reset(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ShadowAudioRecord.setSource(tone);
        // Every file the player opens reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowFragmentToolsActivity.class)
                .putExtra("type", ToolType.VOICERECORDING.name());
        tool = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
    }

    /** Taps record and lets the microphone give about 2000 more samples (a quarter second). */
    void record() throws InterruptedException {
        // The target is taken before the click, so the wait counts only samples read after this
        // call.
        int until = tone.next + 2000;
        tool.findViewById(R.id.recordButton).performClick();
        tone.await(until);
    }

    /** Stop: waits for the save and returns the saved file. */
    File stopAndSave() throws Exception {
        // Removing the key first keeps the wait from accepting a name left by an earlier save.
        PreferenceManager.getDefaultSharedPreferences(tool).edit().remove("last_recording").commit();
        tool.findViewById(R.id.stopButton).performClick();
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(tool).getString("last_recording", null) != null);
        return new File(AppUtils.getRecordingDir(tool), PreferenceManager.getDefaultSharedPreferences(tool).getString("last_recording", null));
    }

    /** A mono 16-bit 8000 Hz WAV whose header sizes match its data, and whose samples are tone[first..end). */
    public static void assertWavOfTone(File wav, int first, int end) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Two bytes per 16-bit mono sample: 2000 samples give 4000 data bytes, a 4044-byte file
        // and 4036 in the RIFF size field.
        int dataSize = (end - first) * 2;
        assertEquals(44 + dataSize, b.capacity());
        assertEquals("RIFF", new String(b.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals(36 + dataSize, b.getInt(4));
        assertEquals("WAVE", new String(b.array(), 8, 4, StandardCharsets.US_ASCII));
        // Offsets 22, 24, 28 and 34 of the WAV header hold the channels, sample rate, byte rate
        // and bits per sample; the byte rate is 8000 times 2 for mono 16-bit sound.
        assertEquals(1, b.getShort(22));
        assertEquals(8000, b.getInt(24));
        assertEquals(8000 * 2, b.getInt(28));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4, StandardCharsets.US_ASCII));
        assertEquals(dataSize, b.getInt(40));
        for (int i = 0; i < end - first; i++) assertEquals("sample " + i, Tone.at(first + i), b.getShort(44 + 2 * i));
    }

    @Test
    public void recordStopSavesTheToneAsWavAndThePlayerListsIt() throws Exception {
        record();
        File wav = stopAndSave();
        assertTrue(wav.getName(), wav.getName().endsWith(".wav"));
        // Running from sample 0 to tone.next means the file holds every sample the app read, with
        // none dropped or added.
        assertWavOfTone(wav, 0, tone.next);

        // the saved prompt's button opens the newest recording in the player
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(tool).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(wav.getAbsolutePath(), play.getStringExtra("key_file_path"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        assertEquals(wav.getName(), ((TextView) player.findViewById(R.id.tv_player_title)).getText().toString());
        assertEquals(1, ((RecyclerView) player.findViewById(R.id.rv_tracks)).getAdapter().getItemCount());
        // The new recording is the only track and is selected; after an idle, the player has
        // started it.
        assertEquals(0, player.currentIndex);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isMediaPlaying());
    }

    @Test
    public void pauseAndResumeMakeOneRecordingAndTheNextStartsFresh() throws Exception {
        record();
        tool.findViewById(R.id.doneButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first sleep lets a read already under way finish; the counter must then stay still
        // for another 300 ms.
        Thread.sleep(300);
        int paused = tone.next;
        Thread.sleep(300);
        assertEquals("the capture goes on after pause", paused, tone.next);

        record();
        File first = stopAndSave();
        // A single file from sample 0 proves that the pause and the resume joined both stretches
        // without a gap.
        assertWavOfTone(first, 0, tone.next);

        int start = tone.next;
        record();
        File second = stopAndSave();
        assertTrue(!second.equals(first));
        // The second file starts at the sample after the first stop, so nothing from the earlier
        // recording carries over.
        assertWavOfTone(second, start, tone.next);
    }

    @Test
    public void noFolderForTheNextFileLeavesTheSavedOneAndTheNextRecordingStartsFresh() throws Exception {
        // Taken before the preference changes, because the saved name is later looked up under
        // this folder.
        File dir = AppUtils.getRecordingDir(tool);
        record();
        // from the stop on, the recordings folder can't be made
        File plain = new File(tool.getFilesDir(), "plain");
        assertTrue(plain.createNewFile());
        Prefs.putString(tool, "PREF_RECORDING_PATH", plain.getPath());
        // stopAndSave joins the saved name with the now unusable path, so the file is rebuilt
        // under the original folder.
        File first = new File(dir, stopAndSave().getName());
        int end = tone.next;
        // nothing to record into: record and stop do nothing
        tool.findViewById(R.id.recordButton).performClick();
        tool.findViewById(R.id.stopButton).performClick();
        // An unchanged counter shows that no capture started.
        assertEquals(end, tone.next);

        // With an empty path, recording works again, as the next file shows.
        Prefs.putString(tool, "PREF_RECORDING_PATH", "");
        int start = tone.next;
        record();
        File second = stopAndSave();
        assertWavOfTone(first, 0, end);
        assertWavOfTone(second, start, tone.next);
    }

    @Test
    public void anAnsweredCallPausesTheRecording() throws Exception {
        record();
        // 7000 more samples on top of the 2000 from record make at least 9000, which is over 1.1 s
        // at 8000 a second and 18,000 bytes.
        tone.await(tone.next + 7000);
        TelephonyManager phone = (TelephonyManager) tool.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        // Ringing followed by off-hook is an answered call.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+15550100");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        int paused = tone.next;
        Thread.sleep(300);
        assertEquals(paused, tone.next);
        String time = ((TextView) tool.findViewById(R.id.timeView)).getText().toString();
        // the time shows what was recorded: over a second of 16-bit samples
        assertTrue(time, time.matches("Call\n\\(\\d+ kB, 00:0[1-9]\\)"));

        // the recording goes on after the call and is saved whole
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        record();
        assertWavOfTone(stopAndSave(), 0, tone.next);
    }
}
