/*
 * Keeps the application context in a static field so the static accept and decline methods can
 * reach TelecomManager without a context of their own.
 */
package app.core.call.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Answers or rejects the ringing call through TelecomManager, for the call notification's
 * actions. The application hands over its context at start (init). Both need the
 * ANSWER_PHONE_CALLS permission; below API 26 (accept) and 28 (decline) they do nothing.
 */
public final class CallController {
    private static Context appContext;

    private CallController() {
    }

    public static void init(Context context) {
        // init must run before either call, as AppApplication.onCreate does first thing.
        appContext = context.getApplicationContext();
    }

    private static TelecomManager telecom() {
        return (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public static void acceptCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telecom().acceptRingingCall();
        }
    }

    @SuppressLint("MissingPermission")
    public static void declineCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telecom().endCall();
        }
    }
}
