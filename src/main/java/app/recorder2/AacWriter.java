/*
 * Sets up the shared MediaEncoder for HE-AAC at 64 kbit/s, with sample rate and channel count
 * taken from the given format, and writes the encoded stream into an MPEG-4 file at out.
 */
package app.recorder2;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AacWriter extends MediaEncoder {
    public AacWriter(AudioFormat format, File out) {
        MediaFormat ff = new MediaFormat();
        ff.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ff.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        ff.setInteger(MediaFormat.KEY_SAMPLE_RATE, format.sampleRate);
        ff.setInteger(MediaFormat.KEY_CHANNEL_COUNT, format.channelCount);
        ff.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        configure(format, ff, out);
    }
}
