// Stand-in for the Calldorado SDK's ReminderBroadcastReceiver: posts the reminder (extras
// "reminder_content" and "reminder_id") as a notification when its alarm fires.
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderBroadcastReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "cdo_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Reminder")
                .setContentText(intent.getStringExtra("reminder_content"))
                .setAutoCancel(true)
                .build();
        manager.notify(intent.getIntExtra("reminder_id", 0), notification);
    }
}
