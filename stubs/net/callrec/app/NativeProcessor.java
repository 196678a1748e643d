// Stand-in for the call-recording library's recorder: start(Bundle) records from
// AudioRecord into the Bundle's file path in the container its extension names (.mp4 AAC, .3gp,
// else an AMR-NB file), until stop() or the time limit; setListener(RecordingListener) sets the listener.
package net.callrec.app;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.recorder2.AacWriter;
import app.recorder2.AmrWriter;
import app.recorder2.AudioFormat;
import app.recorder2.AudioSink;

public class NativeProcessor extends ProcessingBase {
    private static final int RATE = 8000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private RecordingListener listener;

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    /** Stops a running start(); no callback follows. */
    public void stop() {
        stopped = true;
    }

    /** Blocks until stop(), the limit or an error; the listener hears of start, limit and error on the main thread. */
    public void start(Bundle params) {
        File out = new File(params.getString(ProcessingBase.Keys.INSTANCE.getFilePath()));
        int limitMinutes = params.getInt(ProcessingBase.Keys.INSTANCE.getLimitMinutes(), -1);
        AudioRecord record = null;
        AudioSink sink = null;
        boolean limitReached = false;
        try {
            int min = AudioRecord.getMinBufferSize(RATE, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE, android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT, Math.max(min, RATE * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("AudioRecord not initialized");
            sink = openSink(out);
            record.startRecording();
            post(0);
            long start = System.currentTimeMillis();
            long end = limitMinutes > 0 ? start + limitMinutes * 60_000L : Long.MAX_VALUE;
            long written = 0;
            short[] buffer = new short[RATE / 10];
            while (!stopped) {
                if (System.currentTimeMillis() >= end) {
                    limitReached = true;
                    break;
                }
                int n = record.read(buffer, 0, buffer.length);
                if (n < 0) throw new IllegalStateException("AudioRecord read error " + n);
                if (n == 0) continue;
                short[] chunk = new short[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                sink.writeSamples(chunk);
                written += n;
                // Keeps to real time when reads return faster than the audio arrives.
                long ahead = written * 1000 / RATE - (System.currentTimeMillis() - start);
                if (ahead > 0) Thread.sleep(ahead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopped = true;
            post(2);
        } finally {
            if (record != null) record.release();
            if (sink != null) sink.close();
        }
        if (limitReached) post(1);
    }

    private void post(final int what) {
        final RecordingListener l = listener;
        if (l == null) return;
        main.post(() -> {
            if (what == 0) l.onRecordingStarted();
            else if (what == 1) l.onMaxAudioLimit();
            else l.onRecordingError();
        });
    }

    private static AudioSink openSink(File out) throws IOException {
        if (out.getName().endsWith(".mp4")) return new AacWriter(new AudioFormat(1, RATE, 16), out);
        if (out.getName().endsWith(".3gp")) return new AmrWriter(new AudioFormat(1, RATE, 16), out);
        return new AmrFile(out);
    }

    /** AMR-NB file: the "#!AMR\n" magic, then the encoder's frames. */
    private static class AmrFile implements AudioSink {
        final OutputStream stream;
        final MediaCodec codec;
        long samples;

        AmrFile(File out) throws IOException {
            stream = new FileOutputStream(out);
            stream.write("#!AMR\n".getBytes("US-ASCII"));
            MediaFormat f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, RATE, 1);
            f.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            codec.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }

        @Override
        public void writeSamples(short[] buf) {
            int done = 0;
            while (done < buf.length) {
                int index = codec.dequeueInputBuffer(-1);
                ByteBuffer in = codec.getInputBuffer(index);
                in.clear();
                in.order(ByteOrder.nativeOrder());
                int n = Math.min(buf.length - done, in.remaining() / 2);
                for (int i = 0; i < n; i++) in.putShort(buf[done + i]);
                codec.queueInputBuffer(index, 0, n * 2, samples * 1_000_000L / RATE, 0);
                samples += n;
                done += n;
                drain(0);
            }
        }

        private void drain(long timeoutUs) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index;
            while ((index = codec.dequeueOutputBuffer(info, timeoutUs)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index < 0) continue;
                ByteBuffer outBuf = codec.getOutputBuffer(index);
                byte[] bytes = new byte[info.size];
                outBuf.position(info.offset);
                outBuf.get(bytes);
                write(bytes, bytes.length);
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }

        void write(byte[] bytes, int length) {
            try {
                stream.write(bytes, 0, length);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() {
            try {
                int index = codec.dequeueInputBuffer(-1);
                codec.queueInputBuffer(index, 0, 0, samples * 1_000_000L / RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(10_000);
                codec.stop();
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
