/*
 * Records a short burst of the shared test tone once per setting and checks both the file that
 * comes out and the one encoder format the recorder configured. setUp swaps both encoder types for
 * a pass-through codec that logs each format it is configured with. record drives the recorder's
 * singleton from start to stop, then waits for the saved file's name to appear in preferences.
 * assertEncoded reads the logged format and the file length.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;

import app.fragment.RecordingFragmentTest;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The writer follows the "encoding" setting. Robolectric has no AAC or AMR encoder: the test plays
 * the device's codec with one that passes the PCM through, so what runs for real is the writers'
 * codec configuration, MediaEncoder's feeding and draining and the muxer's output (Robolectric's
 * MediaMuxer writes the sample data as it comes, without an MPEG-4 container).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
    /**
     * Shared by setUp, which installs it as the AudioRecord source, and by record and
     * assertEncoded, which read its sample counter next.
     */
    final RecordingFragmentTest.Tone tone = new RecordingFragmentTest.Tone();
    /**
     * JUnit makes a new test instance for each test, so this list starts empty and only holds
     * configurations from the current test.
     */
    final List<MediaFormat> configured = new ArrayList<>();
    Activity activity;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(tone);
        ShadowMediaCodec.CodecConfig.Codec passThrough = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Copies the input buffer into the output unchanged, so the bytes the muxer writes
                // are the PCM the recorder fed in.
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Logs every configuration, so assertEncoded can tell which encoder the writer
                // chose and with what parameters.
                configured.add(format);
            }
        };
        // Input and output buffers are both 4096 bytes, so a full input buffer always fits in the
        // output one.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, passThrough));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(4096, 4096, passThrough));
        // A real activity gives the recorder a context, and its default preferences are the ones
        // the recorder reads the setting from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Records the tone for a moment under the given setting and returns the saved file. */
    File record(String encoding) throws InterruptedException {
        prefs.edit().putString("encoding", encoding).commit();
        // Clears the previous name so the loop below only ends when this recording has been saved.
        prefs.edit().remove("last_recording").commit();
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.initialize(activity);
        // The target is 2000 past the tone's current counter, so the recorder reads some audio
        // before it is stopped.
        int until = tone.next + 2000;
        recorder.startRecording();
        tone.await(until);
        recorder.stopRecording();
        // Polls for at most 500 rounds of 10 ms, about five seconds, running the main looper each
        // round so work the recorder posts there can save the name.
        for (int i = 0; i < 500 && prefs.getString("last_recording", null) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no name arrived in time, the lookup here gets null and the test fails at this point.
        return new File(recorder.storage.getDirectory(), prefs.getString("last_recording", null));
    }

    @Test
    public void m4aGoesThroughTheAacEncoder() throws Exception {
        File m4a = record("m4a");
        assertTrue(m4a.getName(), m4a.getName().endsWith(".m4a"));
        assertEncoded(m4a, MediaFormat.MIMETYPE_AUDIO_AAC, 64000);
    }

    @Test
    public void threeGpGoesThroughTheAmrEncoder() throws Exception {
        File amr = record("3gp");
        assertTrue(amr.getName(), amr.getName().endsWith(".3gp"));
        assertEncoded(amr, MediaFormat.MIMETYPE_AUDIO_AMR_NB, 12200);
    }

    void assertEncoded(File out, String mime, int bitRate) {
        // Exactly one configuration means the recorder set up one encoder and never tried a second
        // type.
        assertEquals(1, configured.size());
        MediaFormat format = configured.get(0);
        assertEquals(mime, format.getString(MediaFormat.KEY_MIME));
        // 64000 for AAC and 12200 for AMR-NB are the rates the two tests expect; both expect 8000
        // Hz mono.
        assertEquals(bitRate, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(8000, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        // every sample, the tail too, reached the muxer
        assertEquals(tone.next * 2L, out.length());
    }
}
