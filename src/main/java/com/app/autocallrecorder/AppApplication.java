/*
 * Runs once per process before other components. onCreate points CallController at the application
 * context so the notification's answer and reject actions work, creates the low-importance channel
 * on API 26 and up, and registers the after-call view factory. The static helpers build the
 * recording service's notification on that channel and format sizes and durations for display.
 */
package com.app.autocallrecorder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;

import com.calldorado.Calldorado;
import com.obvorio.apps.R;
import com.quasavel.calldorado.AftercallView;

import app.core.call.manager.CallController;
import common.utils.format.DurationFormatter;

/**
 * The application: at start it sets up the call controller, the "default" notification channel
 * that the recording service posts to, and the after-call view that Calldorado shows.
 */
public class AppApplication extends Application {
    public static final String CHANNEL_ID = "default";

    /**
     * The recording service's foreground notification, built once.
     */
    public static Notification foregroundNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        CallController.init(this);
        // Channels exist only from API 26; below it the builder further down takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Calldorado.setAftercallCustomView(AftercallView::new);
    }

    public static Notification createForegroundNotification(Context context) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        // Each call builds a new notification and replaces the stored one.
        foregroundNotification = builder.setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .build();
        return foregroundNotification;
    }

    /**
     * Milliseconds as "MM:SS" (or "H:MM:SS").
     */
    public static String formatDuration(Context context, int millis) {
        // Integer division drops the remainder, so 59,999 ms shows as 59 seconds.
        return DurationFormatter.formatDuration(millis / 1000);
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    public String formatSizeAndDuration(long bytes, long millis) {
        // Seconds are cast to int after dividing, so 3,600,500 ms gives 3600.
        return formatSize(this, bytes) + ", " + DurationFormatter.formatDuration((int) (millis / 1000));
    }
}
