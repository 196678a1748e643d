/*
 * ringing is static, so the value set when the phone rings survives until the off-hook broadcast,
 * even when each broadcast reaches a new receiver object.
 */
package com.quasavel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.constants.Constants;
import com.app.autocallrecorder.services.CallRecordService;
import com.app.autocallrecorder.utils.Prefs;

/**
 * The phone's call-state broadcasts: when a call is answered or placed (off hook) it starts the
 * call recording service with the number and, as the name extra, the direction
 * (Constants.PRIMARY_MODE_NAME when the phone rang first), and stores the number as CALLER_NUMBER
 * for the after-call view (incoming or outgoing); when the call ends it stops the service.
 */
public class CallStateReceiver extends BroadcastReceiver {
    private static boolean ringing;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The phone sends each state twice to an app that may read the call log: with the number and without.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // The same intent serves start and stop, because stopService matches the service by
        // component and ignores extras.
        Intent service = new Intent(context, CallRecordService.class);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringing = true;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && number != null) {
            Prefs.putString(context, "CALLER_NUMBER", number);
            service.putExtra(Constants.EXTRA_NUMBER, number);
            // A rung call gets PRIMARY_MODE_NAME, and any other call sends a null name.
            service.putExtra(Constants.EXTRA_NAME, ringing ? Constants.PRIMARY_MODE_NAME : null);
            // A service started this way must call startForeground soon after it starts.
            ContextCompat.startForegroundService(context, service);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Reset so that the next call placed without ringing counts as outgoing. Stopping a
            // service that is not running does nothing.
            ringing = false;
            context.stopService(service);
        }
    }
}
