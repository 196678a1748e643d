// Stand-in for Simple-Commons' SDK-level constants, the one class for its renamed copies (commons.helpers,
// app.common.base.helpers): Marshmallow or newer, Q or newer.
package commons.helpers;

import android.os.Build;

public class VersionUtils {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
