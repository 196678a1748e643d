/*
 * Places the voice recorder's files: one fixed raw file in app-private storage, reused for every
 * capture, and uniquely named output files in the recordings folder. createOutputFile remembers
 * its pick for getOutputFile, and saveRecording discards the raw capture once encoding is done.
 */
package app.recorder;

import android.content.Context;
import android.preference.PreferenceManager;

import com.app.autocallrecorder.utils.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The voice recorder's storage: the raw temporary file it captures into and the output files it
 * saves in the recordings folder.
 */
public class Recorder {
    private final Context context;
    private File outputFile;

    public Recorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public File getRawFile() {
        return new File(context.getFilesDir(), "recording.raw");
    }

    public File getDirectory() {
        return AppUtils.getRecordingDir(context);
    }

    /** Makes the recordings folder. */
    public void initialize() {
        // A failure is ignored here; createOutputFile checks again and throws.
        getDirectory().mkdirs();
    }

    /** Names the next output file in the recordings folder, with the chosen encoding's extension. */
    public File createOutputFile() {
        File dir = getDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("Unable to create folder " + dir);
        }
        // The extension is the stored "encoding" preference, wav by default.
        String ext = PreferenceManager.getDefaultSharedPreferences(context).getString("encoding", "wav");
        String name = AppUtils.VOICE_RECORDING_MARKER + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + "." + ext);
        // Names are unique to the second; another file in the same second becomes name_1.ext, then
        // name_2.ext, and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + "." + ext);
        }
        outputFile = file;
        return file;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /** The recording has been encoded into its output file: its raw data is dropped. */
    public void saveRecording(File raw) {
        raw.delete();
    }

    public List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        // A missing or unreadable folder gives an empty list; otherwise the list is fixed-size and
        // backed by the array.
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    /** Bytes recorded for the file: while it is not saved yet, the raw data captured so far. */
    public long getDataLength(File file) {
        if (file == null) return 0;
        // Before the output file exists, the size is the raw file's length minus the 8-byte
        // header, never below 0, so a raw file of 8 bytes or less gives 0.
        return file.exists() ? file.length() : Math.max(0, getRawFile().length() - AudioFormat.HEADER_SIZE);
    }
}
