/*
 * Fills a CallRecord on a two-thread pool and then posts back to the main thread. It loads call
 * details if they are missing, then the contact photo, or a round letter avatar when there is no
 * photo, and marks the record loaded. Each load stores a fresh token in the row through a weak
 * reference. The posted callback notifies the row only if that token is still the row's current
 * one, so a recycled row that has started a newer load ignores the older result.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.app.autocallrecorder.listeners.ListenerRef;
import com.app.autocallrecorder.model.CallRecord;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a record's call details, contact name and photo (or letter avatar) off the main thread, then tells the row
 * through ListenerRef.notifyRecord, unless the row has asked for another record meanwhile.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // Holding the application context keeps the shared instance from keeping an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) instance = new ImageLoader(context);
        return instance;
    }

    public void load(final ListenerRef row, final CallRecord record) {
        final ImageLoadCallback request = new ImageLoadCallback() {
        };
        row.setListener(new WeakReference<>(request));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!record.detailsLoaded) AppUtils.loadCallDetails(context, record);
                record.photo = ContactImageHelper.getContactPhoto(context, record.number);
                // Without a photo the row shows the first letter of the name or number.
                String key = TextUtils.isEmpty(record.name) ? record.number : record.name;
                // For example, the name "Anna" gives the letter "A". With neither a name nor a
                // number, no avatar is set.
                if (record.photo == null && !TextUtils.isEmpty(key))
                    record.avatarDrawable = TextDrawable.builder().round().build(key.substring(0, 1), ColorGenerator.MATERIAL.getColor(key));
                record.loaded = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeakReference<ImageLoadCallback> current = row.getListener();
                        // This compares identity against this load's token. A newer load() on the
                        // same row replaces the token, and a token that has been garbage-collected
                        // fails the check as well.
                        if (current != null && current.get() == request) row.notifyRecord(record);
                    }
                });
            }
        });
    }
}
