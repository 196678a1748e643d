// Stand-in for the Calldorado SDK's log helper, as the code imports it (ads.mopub.Logger): lines to Logcat.
package ads.mopub;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
