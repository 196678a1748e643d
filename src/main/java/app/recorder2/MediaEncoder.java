/*
 * Encodes PCM shorts through a MediaCodec encoder and writes the compressed frames into an MPEG-4
 * file through MediaMuxer. writeSamples spreads each block over encoder input buffers and drains
 * ready output after each one. close sends end-of-stream, drains until the encoder flags it, then
 * releases both objects. totalSamples, the running frame count, supplies the timestamps for
 * writeSamples and queueEndOfStream.
 */
package app.recorder2;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Feeds PCM shorts to a MediaCodec encoder and muxes the output into MPEG-4. A subclass must call
 * configure before the first write.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaEncoder implements AudioSink {
    AudioFormat format;

    MediaCodec codec;
    MediaMuxer muxer;
    int trackIndex;
    long totalSamples;
    boolean ended;

    @Override
    public void writeSamples(short[] buf) {
        int inLength = 0;
        while (inLength < buf.length) {
            int buflen = buf.length - inLength;
            // A timeout of -1 blocks until an input buffer is free. Each pass fills at most
            // limit/2 shorts, so a 4096-byte buffer takes 2048 samples.
            int inputBufIndex = codec.dequeueInputBuffer(-1);
            if (inputBufIndex < 0)
                throw new RuntimeException("unable to open encoder input buffer");
            ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
            inputBuf.clear();
            int bufsize = Math.min(buflen, inputBuf.limit() / 2);

            for (int i = 0; i < bufsize; i++) {
                inputBuf.putShort(buf[inLength + i]);
            }
            // Uses the frames queued before this chunk, so the first chunk is stamped 0 µs.
            long presentationTimeUs = getPresentationTimeUs();
            codec.queueInputBuffer(inputBufIndex, 0, bufsize * 2, presentationTimeUs, 0);

            // Counts frames rather than shorts: 2048 stereo shorts add 1024 frames.
            int frames = bufsize / format.channelCount;
            totalSamples += frames;
            inLength += bufsize;

            while (true) {
                boolean b = drainEncoder();
                if (!b)
                    break;
            }
        }
    }

    public void configure(AudioFormat format, MediaFormat ff, File out) {
        this.format = format;

        try {
            codec = MediaCodec.createEncoderByType(ff.getString(MediaFormat.KEY_MIME));
            codec.configure(ff, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // true - output was handled, try again
    // false - no output available right now
    boolean drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outBufOffset = codec.dequeueOutputBuffer(info, 0);
        if (outBufOffset == MediaCodec.INFO_TRY_AGAIN_LATER)
            return false;
        // writeSampleData needs a started muxer with a track, and the track needs the encoder's
        // actual output format, so both are set up here before the first sample is written.
        if (outBufOffset == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat mf = codec.getOutputFormat();
            trackIndex = muxer.addTrack(mf);
            muxer.start();
        }
        if (outBufOffset >= 0) {
            ByteBuffer encoded = codec.getOutputBuffer(outBufOffset);
            encoded.position(info.offset);
            encoded.limit(info.offset + info.size);
            muxer.writeSampleData(trackIndex, encoded, info);
            codec.releaseOutputBuffer(outBufOffset, false);
            ended = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        return true;
    }

    @Override
    public void close() {
        try {
            queueEndOfStream();
            // Spins on the non-blocking drain until the end-of-stream buffer comes out; exceptions
            // are printed, not rethrown.
            while (!ended) {
                drainEncoder();
            }

            codec.stop();
            codec.release();

            muxer.stop();
            muxer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void queueEndOfStream() {
        int inputBufIndex = codec.dequeueInputBuffer(-1);
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
            inputBuf.clear();
            codec.queueInputBuffer(inputBufIndex, 0, 0, getPresentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    long getPresentationTimeUs() {
        // 22050 frames at 44100 Hz give 500000 µs; multiplying in long arithmetic before dividing
        // keeps sub-second precision.
        return totalSamples * 1000 * 1000 / format.sampleRate;
    }

}
