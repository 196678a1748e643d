// Stand-in for the Calldorado SDK's ad debug log (ads.mopub.DebugLog): lines to Logcat.
package ads.mopub;

import android.content.Context;
import android.util.Log;

public final class DebugLog {
    public static void log(Context context, String message) {
        Log.d("DebugLog", String.valueOf(message));
    }
}
