/*
 * Handles the accept and decline actions from the call notification. It logs an analytics event
 * for the action, then tells CallController to accept or decline the current call. Null or unknown
 * actions do nothing.
 */
package com.quasavel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import engine.app.analytics.AnalyticsKt;
import app.core.call.manager.CallController;

import kotlin.jvm.internal.Intrinsics;

public final class CallActionReceiver extends BroadcastReceiver {
    public CallActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        if (action != null) {
            // The hash narrows the choice, and each case still compares the full action string, so
            // another string with the same hash falls through to break with no effect.
            switch (action.hashCode()) {
                case -1713912585:
                    if (action.equals("com.quantum.callerid.action.decline_call")) {
                        AnalyticsKt.logEvent(context, "FIREBASE_CALL_NOTIFICATION_DECLINE");
                        CallController.declineCall();
                    }
                    break;
                case -923485627:
                    if (action.equals("com.quantum.callerid.action.accept_call")) {
                        AnalyticsKt.logEvent(context, "FIREBASE_CALL_NOTIFICATION_ACCEPT");
                        CallController.acceptCall();
                    }
                    break;
                default:
            }
        }
    }
}
