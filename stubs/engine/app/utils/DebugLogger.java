// Stand-in for the ad engine's engine.app.utils.DebugLogger: debug lines to Logcat.
package engine.app.utils;

import android.util.Log;

public class DebugLogger {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
