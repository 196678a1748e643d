// Stand-in for the Calldorado SDK's StatsReceiver: stats events go to Logcat.
package com.calldorado.stats;

import android.content.Context;
import android.util.Log;

public final class StatsReceiver {
    public static void trackEvent(Context context, String event) {
        Log.d("StatsReceiver", event);
    }

    public static void trackAftercallEvent(Context context, String event) {
        Log.d("StatsReceiver", "aftercall " + event);
    }
}
