// Stand-in for Simple-Commons' SDK-level constants, the one class for app.common.base.helpers.VersionUtils and
// f.f.a.m.c_2 (whose callers use e() Marshmallow or newer, j() Q or newer).
package commons.helpers;

import android.os.Build;

public class VersionUtils {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean e() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean j() {
        return isAtLeastQ();
    }
}
