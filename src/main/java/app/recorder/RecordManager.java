/*
 * A process-wide singleton. load queues a folder scan on one background thread and posts the
 * result to the main thread, where only the newest load number may replace items and call deliver.
 * The add methods replay the held rows only when they come from the newest load, so a callback
 * added during a load waits for that load rather than getting older rows.
 */
package app.recorder;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.autocallrecorder.listeners.RecordsListener;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;

import app.fragment.RecordingListFragment;
import app.recording.callback.ItemsCallback;
import app.recording.callback.RecordingBase;
import app.recording.model.RecordingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the recordings folder off the main thread: call recordings (names with
 * AppUtils.RECORDING_FILE_MARKER) as CallRecord, every other file as a saved audio RecordingInfo,
 * newest first; call recordings older than the settings' delete delay are deleted instead. The
 * latest load (a load that a newer one overtakes hands on nothing) is handed on the main thread to
 * the registered ItemsCallbacks (all rows) and RecordsListeners (the call recordings only).
 */
public class RecordManager {
    private static RecordManager instance;
    /**
     * One worker thread, so queued scans never overlap and finish in the order they started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * deliver loops over copies of both lists, so a callback that registers or unregisters during
     * delivery does not disturb the loop.
     */
    private final List<ItemsCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<RecordsListener> listeners = new ArrayList<>();
    private List<RecordingBase> items = new ArrayList<>();
    /** The number of the last load started, and of the load whose rows are held (-1: none). */
    private final AtomicInteger lastLoad = new AtomicInteger();
    private volatile int heldLoad = -1;

    public static synchronized RecordManager getInstance() {
        if (instance == null) instance = new RecordManager();
        return instance;
    }

    public void load(Context context) {
        // Only the application context is carried into the background task, not the Activity or
        // Service passed in.
        final Context appContext = context.getApplicationContext();
        // Numbered on the calling thread before queuing, so a later call always holds a higher
        // number: if loads 1 and 2 start, 1's result finds lastLoad at 2 and is dropped, while 2's
        // is stored with heldLoad 2.
        final int load = lastLoad.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<RecordingBase> result = readFolder(appContext);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a load started meanwhile (after a delete) reads the newer folder
                        if (load != lastLoad.get()) return;
                        items = result;
                        heldLoad = load;
                        deliver();
                    }
                });
            }
        });
    }

    /** The app came back to the front: the folder may have changed meanwhile. */
    public void resume(Activity activity) {
        load(activity);
    }

    /** A call recording has just been saved: the recordings page reloads when it is next shown. */
    public void onServiceStopped(Service service) {
        RecordingListFragment.pendingRefresh = true;
        load(service);
    }

    /** Hears the next load, or the rows already loaded when no load is running. */
    public void addCallback(ItemsCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
        // Replays to every registered callback and listener, not only the new one; before any load
        // has finished (heldLoad -1), or while a newer load runs, nothing is replayed.
        deliverHeldRows();
    }

    public void removeCallback(ItemsCallback callback) {
        callbacks.remove(callback);
    }

    public void addListener(RecordsListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        deliverHeldRows();
    }

    public void removeListener(RecordsListener listener) {
        listeners.remove(listener);
    }

    public int getRecordCount() {
        return items.size();
    }

    public void removeRecord(CallRecord record) {
        // Edits only the held list: the file stays on disk and registered listeners are not told.
        items.remove(record);
    }

    /** Drops the held rows and the registered callbacks and listeners. */
    public void release() {
        items = new ArrayList<>();
        // With heldLoad at -1 there are no replays, but a load already queued still stores its
        // rows when it ends, and the next registration replays them.
        heldLoad = -1;
        callbacks.clear();
        listeners.clear();
    }

    /**
     * Drops the rows of a list (an adapter's) whose local file has been deleted meanwhile. Rows of
     * Drive files (with metadata) are kept.
     */
    public void prepareList(List<RecordingBase> list) {
        // Walks backwards so removing index i does not shift rows not yet checked; rows of other
        // types, and RecordingInfo rows without a path, are always kept.
        for (int i = list.size() - 1; i >= 0; i--) {
            RecordingBase row = list.get(i);
            File file = null;
            if (row instanceof CallRecord && ((CallRecord) row).metadata == null) {
                file = ((CallRecord) row).file;
            } else if (row instanceof RecordingInfo && ((RecordingInfo) row).getMetadata() == null
                    && ((RecordingInfo) row).getPath() != null) {
                file = new File(((RecordingInfo) row).getPath());
            }
            if (file != null && !file.exists()) list.remove(i);
        }
    }

    private void deliverHeldRows() {
        if (heldLoad != lastLoad.get()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here because a load may start between posting and running.
                if (heldLoad == lastLoad.get()) deliver();
            }
        });
    }

    private void deliver() {
        List<CallRecord> calls = new ArrayList<>();
        for (RecordingBase row : items) {
            if (row instanceof CallRecord) calls.add((CallRecord) row);
        }
        for (ItemsCallback callback : new ArrayList<>(callbacks)) {
            // Each callback gets its own copy, so changing it leaves items and the other callbacks
            // untouched.
            callback.onItemsLoaded(new ArrayList<>(items));
        }
        for (RecordsListener listener : new ArrayList<>(listeners)) {
            // More than 1000 recordings: the older list offers to delete them.
            listener.onRecordsLoaded(new ArrayList<>(calls), calls.size() > 1000);
        }
    }

    private static List<RecordingBase> readFolder(Context context) {
        List<RecordingBase> rows = new ArrayList<>();
        File[] files = AppUtils.getRecordingDir(context).listFiles();
        // listFiles gives null when the folder is missing or unreadable, which yields no rows.
        if (files == null) return rows;
        // PREF_RECORD_DELETE: call recordings older than 1, 3, 7 or 30 days go; the last choice
        // keeps them.
        int delete = Prefs.getInt(context, "PREF_RECORD_DELETE", 4);
        // A setting of 2 gives now minus 7 * 86,400,000 = 604,800,000 ms; 4 or above leaves oldest
        // at 0.
        long oldest = delete < 4 ? System.currentTimeMillis() - new int[]{1, 3, 7, 30}[delete] * 86_400_000L : 0;
        for (File file : files) {
            if (!file.isFile()) continue;
            String name = file.getName();
            if (name.contains(AppUtils.RECORDING_FILE_MARKER)) {
                CallRecord record = new CallRecord();
                record.file = file;
                record.number = AppUtils.getNumberFromFileName(name);
                record.time = AppUtils.getDateFromName(name);
                // A name without a readable date (0) falls back to the file's modification time.
                if (record.time == 0) record.time = file.lastModified();
                // Only a successful delete drops the row; if deleting fails, the recording stays
                // listed.
                if (record.time < oldest && file.delete()) continue;
                record.date = AppUtils.formatDate(record.time);
                rows.add(record);
            } else {
                RecordingInfo info = new RecordingInfo();
                info.setName(name);
                info.setPath(file.getAbsolutePath());
                info.setSize(file.length());
                info.setLastModified(file.lastModified());
                info.setDuration((int) AppUtils.getDurationMillis(file));
                rows.add(info);
            }
        }
        Collections.sort(rows, new Comparator<RecordingBase>() {
            @Override
            public int compare(RecordingBase a, RecordingBase b) {
                // b before a gives newest first, with call recordings and saved audio interleaved
                // by time.
                return Long.compare(timeOf(b), timeOf(a));
            }
        });
        return rows;
    }

    private static long timeOf(RecordingBase row) {
        // Any row that is not a CallRecord is read as a RecordingInfo; readFolder makes only these
        // two kinds.
        return row instanceof CallRecord ? ((CallRecord) row).time : ((RecordingInfo) row).getLastModified();
    }
}
