/*
 * On boot completion, starts CallRecordService when the stored call-recording preference is on,
 * the device runs API 28 or newer, and record-audio plus read and write external storage
 * permissions are all granted. Any exception during the start is logged and swallowed so the
 * receiver itself does not crash.
 */
package com.quasavel.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.services.CallRecordService;
import com.app.autocallrecorder.utils.Prefs;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Boot Receiver called");
        // Defaults to true when the preference has never been stored, so recording starts after
        // boot unless it was turned off.
        boolean isCallRecordingOn = Prefs.getBoolean(context, "PREF_RECORD_CALLS", true);
        // Ignores null intents and any action other than boot completed.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && isCallRecordingOn) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                System.out.println("Boot Receiver called start service");
                startRecordingService(context);
            }
        }
    }

    private void startRecordingService(Context context) {
        try {
            // The && chain short-circuits, so the first missing permission stops the checks and no
            // service is started.
            if (hasRecordAudioPermission(context)
                    && hasReadStoragePermission(context)
                    && hasWriteStoragePermission(context)) {
                Intent serviceIntent = new Intent(context, CallRecordService.class);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // From API 26 a background start must use startForegroundService, and the
                    // service then has to call startForeground promptly.
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            Log.d("TAG", "onStartService: " + e.getMessage());
        }
    }

    /**
     * Returns true only when the permission check equals PERMISSION_GRANTED.
     */
    Boolean hasRecordAudioPermission(Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    Boolean hasReadStoragePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    Boolean hasWriteStoragePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
