/*
 * Decodes an audio file on a background thread in chunks of up to 1000 samples and streams each
 * chunk into an AudioSink. Progress, completion and failure are reported by posting the caller's
 * Runnables to the Handler made in the constructor. The finally block closes the sink and releases
 * the reader on every exit from the loop, including interruption. onComplete is posted before that
 * block runs.
 */
package app.recorder2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.recorder.AudioFileReader;

import java.io.File;

public class AudioDecoder {
    public static final String TAG = "c";

    File file;
    AudioSink sink;

    Handler handler;
    long samplesWritten;
    long durationMs;
    Throwable error;
    Thread worker;

    public AudioDecoder(Context context, File file, AudioSink sink) {
        this.file = file;
        this.sink = sink;
        // The no-argument Handler binds to the constructing thread's Looper, so construct this on
        // a thread that has one; every callback runs there.
        this.handler = new Handler();
    }

    public Throwable getError() {
        return error;
    }

    public void startDecoding(final Runnable onProgress, final Runnable onComplete, final Runnable onFailed) {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                samplesWritten = 0;

                AudioFileReader reader = new AudioFileReader(file);
                durationMs = reader.getDurationMs();

                short[] buf = new short[1000];
                reader.configureBuffer(buf.length);

                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        final long count = reader.readSamples(buf);
                        if (count <= 0) {
                            handler.post(onComplete);
                            return;
                        }
                        // A short final read is copied to its exact length, so 350 samples become
                        // a 350-element array and the sink never sees leftover samples from the
                        // previous chunk.
                        sink.writeSamples(count == buf.length ? buf : java.util.Arrays.copyOf(buf, (int) count));
                        handler.post(onProgress);

                        synchronized (worker) {
                            samplesWritten += count;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    error = e;
                    handler.post(onFailed);
                } finally {
                    sink.close();
                    reader.release();
                }
            }
        });
        worker.start();
    }

}
