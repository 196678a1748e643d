// Stand-in for the ad engine's engine.app.utils.info.AppInfoUtils: the installed version code.
package engine.app.utils.info;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {
    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
