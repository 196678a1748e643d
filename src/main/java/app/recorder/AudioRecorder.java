/*
 * Records microphone PCM on a background thread into a raw file held by Recorder, then encodes it
 * to WAV, M4A or 3GP according to the "encoding" preference. initialize must run first because it
 * sets the context, storage and read sizes that the other methods use. startRecording appends to
 * the raw file from recordedBytes. stopRecording joins the capture thread before startEncoding
 * runs, and a successful encode calls finalizeFile, which empties the raw file and prepares the
 * next output file.
 */
package app.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.app.autocallrecorder.StringIds;

import com.app.dashboardnew.custom_prompt.CustomPromptLauncher;

import app.recorder2.AacWriter;
import app.recorder2.AmrWriter;
import app.recorder2.AudioDecoder;
import app.recorder2.AudioSink;
import app.recorder2.WavWriter;

import java.io.File;

public class AudioRecorder {

    /**
     * Creates the instance on the first call; the second null check runs inside the class lock, so
     * two threads that both saw null don't each build one.
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    private static AudioRecorder instance;

    /**
     * Supplies the raw file and output files and does the saving; it stays null until initialize
     * runs.
     */
    public Recorder storage;
    /**
     * The capture thread, if one was started; startRecording and stopRecording interrupt it and
     * join it before going on.
     */
    public Thread recordingThread;
    /**
     * Samples per read: chunkSize for mono, twice that otherwise; the capture loop rebuilds its
     * buffer whenever this differs from the buffer's length.
     */
    int bufferLength;
    /**
     * Bound to the thread that creates the instance, so the capture thread can post error toasts
     * to it.
     */
    Handler handler = new Handler();

    /**
     * guards reallocation of the read buffer
     */
    final Object lock = new Object();

    int sampleRate = 8000;      /* current sample rate */
    long startOffset = -1;
    /**
     * Position the capture thread seeks to in the raw file before writing; initialize reads it
     * from the raw file's data length, each written read advances it, and finalizeFile resets it
     * to 0.
     */
    long recordedBytes = 0;

    int chunkSize = 0;          /* samples in a 120 ms chunk */

    private Context context;

    /**
     * Prepares the next output file and resets the raw file's data length
     */
    private void finalizeFile() {
        // If no output file can be created, none is kept, so the saved one is never recorded over;
        // startRecording makes one when it is needed.
        try {
            outputFile = storage.createOutputFile();
        } catch (RuntimeException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            outputFile = null;
        }

        AudioFormat rawFile = new AudioFormat(storage.getRawFile());

        rawFile.setDataLength(0);
        rawFile.close();
        // Matches the emptied raw file, so the next capture seeks to its start.
        recordedBytes = 0;
    }

    File outputFile;
    AudioDecoder encoderTask;

    void startEncoding(Runnable r) {
        File file = storage.getRawFile();
        // Taken now because the success path calls finalizeFile, which replaces outputFile; the
        // name saved as "last_recording" must be the file that was encoded.
        File targetFile = outputFile;
        app.recorder2.AudioFormat format = createConfig();
        AudioSink sink = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only "wav", "m4a" and "3gp" pick a writer; unset means "wav", as the output file's name.
        String encoding = prefs.getString("encoding", "wav");
        if (encoding.equals("wav")) {
            sink = new WavWriter(format, targetFile);
        }
        if (encoding.equals("m4a")) {
            sink = new AacWriter(format, targetFile);
        }
        if (encoding.equals("3gp")) {
            sink = new AmrWriter(format, targetFile);
        }
        // Decodes the raw file into the chosen writer; the second callback saves, stores the name
        // and runs r, and the third shows the decoder's error.
        encoderTask = new AudioDecoder(context, file, sink);
        encoderTask.startDecoding(new Runnable() {
            @Override
            public void run() {

            }
        }, new Runnable() {
            @Override
            public void run() {
                storage.saveRecording(file);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last_recording", targetFile.getName());
                edit.apply();
                r.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, encoderTask.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * create audio record format configuration
     *
     * @return AudioFormat
     */
    app.recorder2.AudioFormat createConfig() {
        // With mono, 16-bit PCM and the default 8000 Hz this gives (1, 8000, 16); stereo gives 2
        // channels, and any other encoding gives 8 bits.
        int channels;
        if (AudioFormat.channelConfig == android.media.AudioFormat.CHANNEL_IN_STEREO) {
            channels = 2;
        } else {
            channels = 1;
        }
        int bps;
        if (AudioFormat.audioEncoding == android.media.AudioFormat.ENCODING_PCM_16BIT) {
            bps = 16;
        } else {
            bps = 8;
        }
        return new app.recorder2.AudioFormat(channels, sampleRate, bps);
    }

    /**
     * A failed output file only shows a toast and leaves outputFile null for startRecording to
     * retry; recordedBytes picks up raw data already stored, so the next capture appends to it.
     */
    public void initialize(Context context) {
        this.context = context;
        storage = new Recorder(context);
        try {
            outputFile = storage.createOutputFile();
        } catch (RuntimeException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        recordedBytes = new AudioFormat(this.storage.getRawFile()).getDataLength();
        // At 8000 Hz: 8000 * 120 / 1000.0 = 960 samples.
        chunkSize = (int) (sampleRate * 120 / 1000.0);
        bufferLength = AudioFormat.channelConfig == android.media.AudioFormat.CHANNEL_IN_MONO ? chunkSize : chunkSize * 2; // one chunk per channel
    }

    public void startRecording() {
        // initialize or the last save could not make an output file: without one nothing is
        // recorded.
        if (outputFile == null) {
            try {
                outputFile = storage.createOutputFile();
            } catch (RuntimeException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A running capture is stopped and waited for first, so two threads never write the raw
        // file at once.
        if (recordingThread != null) {
            recordingThread.interrupt();
            join(recordingThread);
        }
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_URGENT_AUDIO) {
                    Log.e("RecordingFile", "Unable to set Thread Priority " + Process.THREAD_PRIORITY_URGENT_AUDIO);
                }
                AudioRecord audioRecord = null;
                short[] buffer = null;
                AudioFormat aFormat = null;
                try {
                    aFormat = new AudioFormat(storage.getRawFile());
                    aFormat.seekTo(recordedBytes);

                    int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.channelConfig, AudioFormat.audioEncoding);
                    // getMinBufferSize returns a negative error code when the rate, channel and
                    // encoding combination is unsupported.
                    if (min <= 0) {
                        throw new RuntimeException("Unable to initialize AudioRecord: Bad audio values");
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    String encoding = prefs.getString("encoding", "wav");
                    // The larger of the minimum and one second's sample count, e.g. max(8000, min)
                    // for mono at 8000 Hz; for wav, a value from 11000 to 11999 is raised to
                    // 16000.
                    int BUFFER_SIZE = Math.max(sampleRate * (AudioFormat.channelConfig == android.media.AudioFormat.CHANNEL_IN_MONO ? 1 : 2), min);
                    System.out.println("RecordingFragment.run1 " + BUFFER_SIZE);
                    if (encoding.equals("wav")){
                        if (BUFFER_SIZE >= 11000 && BUFFER_SIZE< 12000){
                            BUFFER_SIZE = 16000;
                        }
                    }
                    System.out.println("RecordingFragment.run2 " + BUFFER_SIZE);
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.channelConfig, AudioFormat.audioEncoding, BUFFER_SIZE);

                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new RuntimeException("Unable to initialize AudioRecord");
                    }
                    long time = System.currentTimeMillis();
                    audioRecord.startRecording();

                    int samplesTimeCount = 0;
                    // one second worth of samples
                    int samplesUpdateCount = 1 * sampleRate * (AudioFormat.channelConfig == android.media.AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
                    boolean writing = false;
                    // Ends when the thread is interrupted or when read returns zero or a negative
                    // error code.
                    while (!Thread.currentThread().isInterrupted()) {
                        System.out.println("RecordingFragment.Thread  " + sampleRate + " " + recordedBytes + " " + chunkSize + " " + bufferLength);
                        synchronized (lock) {
                            if (buffer == null || buffer.length != bufferLength) {
                                buffer = new short[bufferLength];
                            }
                        }
                        // Blocks until up to buffer.length samples arrive; the copy below keeps
                        // only the readSize that were filled.
                        int readSize = audioRecord.read(buffer, 0, buffer.length);
                        if (readSize <= 0) {
                            break;
                        }
                        short[] samples = java.util.Arrays.copyOf(buffer, readSize);
                        long now = System.currentTimeMillis();
                        // Per-channel samples that the time since the previous read accounts for;
                        // 120 ms at 8000 Hz gives 960.
                        long samplesTimeCalc = (now - time) * sampleRate / 1000;
                        if (AudioFormat.channelConfig != android.media.AudioFormat.CHANNEL_IN_MONO) {
                            // Changed to a per-channel count so it compares with samplesTimeCalc
                            // and advances the counters in those units.
                            readSize /= 2;
                        }
                        time = now;
                        // skip reads until enough time has passed, then keep writing
                        if (writing || samplesTimeCalc >= readSize) {
                            aFormat.writeSamples(samples);
                            recordedBytes += readSize; // samples count
                            samplesTimeCount += readSize;
                            if (samplesTimeCount > samplesUpdateCount) {
                                samplesTimeCount -= samplesUpdateCount;
                            }
                            writing = true;
                        }
                    }
                } catch (RuntimeException e) {
                    // Toasts must be shown from the handler's thread, not the capture thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "AudioRecord error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Runs on interrupt, error or end of input alike, so the raw file is closed
                    // and the recorder released every time.
                    if (aFormat != null) {
                        aFormat.close();
                    }
                    if (audioRecord != null) {
                        audioRecord.release();
                    }
                }
            }
        }, "RecordingThread");
        recordingThread.setName(outputFile.getName());
        recordingThread.start();
    }

    /**
     * Encoding waits for the join so the raw file is closed with its length stored; on success
     * come the toast, then finalizeFile, then the saved prompt.
     */
    public void stopRecording() {
        if (recordingThread != null) {
            recordingThread.interrupt();
            join(recordingThread);
            recordingThread = null;
        }
        // Nothing was recorded without an output file; the raw data stays for a later save.
        if (outputFile == null) {
            return;
        }
        startEncoding(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Successfully Saved", Toast.LENGTH_SHORT).show();
                finalizeFile();
                String title = "Audio Successfully Saved";
                String message = "Click on play now to listen recording";
                CustomPromptLauncher.start(context, title, message, context.getResources().getString(StringIds.prompt_button_label), "page_recording_save");
            }
        });
    }

    /** Waits for the capture thread to close the raw file, which stores its data length. */
    private static void join(Thread thread) {
        // If the waiting thread is itself interrupted, the wait ends early and the exception is
        // dropped.
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
    }
}
