/*
 * Each public call uses the activity on the caller's thread only to build the shared helper,
 * queues its database work on the executor, and hands the resulting list to deliver. The executor
 * runs one task at a time, so an insert or clear always finishes before any load queued after it,
 * and every list a listener sees already holds the change.
 */
package com.app.dashboardnew.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.recording.callback.ResultListener;

/**
 * Keeps the tracked numbers in a small SQLite table. The work runs on one background thread and
 * the results come back on the activity's main thread through ResultListener.onResultsLoaded.
 * After an insert the listener gets the whole list, newest first.
 */
public final class TrackHistoryManager {
    /**
     * Process-wide single instance. getInstance is synchronized, so two threads asking first still
     * share one manager and one worker thread.
     */
    private static TrackHistoryManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Helper helper;

    private TrackHistoryManager() {
    }

    public static synchronized TrackHistoryManager getInstance() {
        if (instance == null) {
            instance = new TrackHistoryManager();
        }
        return instance;
    }

    public void insertTrack(Activity activity, TrackHistory track, ResultListener listener) {
        // The track is read inside the queued task, so what gets stored is its state when the task
        // runs, not when insertTrack was called.
        Helper db = helper(activity);
        executor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("contact_number", track.getContactNumber());
            values.put("created_date", track.getCreatedDate());
            values.put("created_time", track.getCreatedTime());
            db.getWritableDatabase().insert(Helper.TABLE, null, values);
            // Reads back the whole table, not just the new row.
            deliver(activity, listener, db.load("DESC"));
        });
    }

    /**
     * The clear dialog's Yes: removes every tracked number, then the listener gets the empty list.
     */
    public void clearTracks(Activity activity, ResultListener listener) {
        Helper db = helper(activity);
        executor.execute(() -> {
            // A null where clause deletes every row. With AUTOINCREMENT, SQLite keeps counting
            // _id, so later inserts still sort after the deleted ones.
            db.getWritableDatabase().delete(Helper.TABLE, null, null);
            deliver(activity, listener, db.load("DESC"));
        });
    }

    public void loadTracksReversed(Activity activity, ResultListener listener) {
        Helper db = helper(activity);
        executor.execute(() -> deliver(activity, listener, db.load("DESC")));
    }

    /**
     * Built from the application context, so the cached helper outlives any one activity without
     * holding on to it. Synchronized so that concurrent first calls create only one helper.
     */
    private synchronized Helper helper(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
        return helper;
    }

    private static void deliver(Activity activity, ResultListener listener, List<TrackHistory> list) {
        // The list is posted to the main thread of the activity given with the request, so the
        // listener runs there and may touch views.
        activity.runOnUiThread(() -> listener.onResultsLoaded(list));
    }

    private static final class Helper extends SQLiteOpenHelper {
        static final String TABLE = "track_history";

        Helper(Context context) {
            // File track_history.db, schema version 1, default cursor factory.
            super(context, "track_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The autoincrementing _id records insertion order, which load sorts by.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "contact_number TEXT, created_date TEXT, created_time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Insertion order: "ASC" is oldest first, "DESC" newest first.
         */
        List<TrackHistory> load(String order) {
            List<TrackHistory> list = new ArrayList<>();
            // Try-with-resources closes the cursor even if reading a row throws. Column indexes 0
            // to 2 follow the projection order, so reordering the projection means changing the
            // getString calls. An empty table gives an empty list.
            try (Cursor c = getReadableDatabase().query(TABLE,
                    new String[]{"contact_number", "created_date", "created_time"},
                    null, null, null, null, "_id " + order)) {
                while (c.moveToNext()) {
                    TrackHistory track = new TrackHistory();
                    track.setContactNumber(c.getString(0));
                    track.setCreatedDate(c.getString(1));
                    track.setCreatedTime(c.getString(2));
                    list.add(track);
                }
            }
            return list;
        }
    }
}
