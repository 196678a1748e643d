/*
 * Sets up the shared MediaEncoder for narrowband AMR at 12.2 kbit/s, with the format's sample rate
 * and channel count, and writes the result into an MPEG-4 file at out.
 */
package app.recorder2;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AmrWriter extends MediaEncoder {
    public AmrWriter(AudioFormat format, File out) {
        MediaFormat ff = new MediaFormat();
        ff.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        ff.setInteger(MediaFormat.KEY_SAMPLE_RATE, format.sampleRate);
        ff.setInteger(MediaFormat.KEY_CHANNEL_COUNT, format.channelCount);
        ff.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
        configure(format, ff, out);
    }
}
