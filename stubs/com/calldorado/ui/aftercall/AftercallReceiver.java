// Part of the Calldorado stand-in: the SDK's call-state listener (declared in the app's manifest by hand,
// as the SDK's manifest would merge it). When a call ends (the state goes back to idle) and the
// conditions were accepted (Calldorado.a), it opens the after-call screen for that call's number.
package com.calldorado.ui.aftercall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;

public class AftercallReceiver extends BroadcastReceiver {
    /** The number of the call in progress (the phone names it while ringing or off hook), null when none. */
    private static String number;

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            if (extra != null) number = extra;
        } else if (number != null) {
            if (!Calldorado.e(context).containsValue(false)) CallerIdActivity.show(context, number, null);
            number = null;
        }
    }
}
