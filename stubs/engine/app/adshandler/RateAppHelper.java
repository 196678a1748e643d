// Stand-in for the ad engine's engine.app.adshandler.RateAppHelper: a plain rate dialog that opens the store page.
package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;

import engine.app.utils.ConnectionUtils;

public class RateAppHelper {
    public void showRateDialog(boolean force, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> new ConnectionUtils().rateApp(activity))
                .setNegativeButton("Later", null)
                .show();
    }
}
