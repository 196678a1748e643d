// Stand-in for the ad engine's engine.app.fcm.PurchaseTokenStore: first-launch flags and the purchase token.
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseTokenStore {
    private final SharedPreferences prefs;

    public PurchaseTokenStore(Context context) {
        prefs = context.getSharedPreferences("purchase_token_store", Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean("first_launch", firstLaunch).apply();
    }

    public String getFirstLaunchFlag() {
        return prefs.getString("first_launch_flag", null);
    }

    public void setFirstLaunchFlag(String flag) {
        prefs.edit().putString("first_launch_flag", flag).apply();
    }

    public void savePurchaseToken(String token) {
        prefs.edit().putString("purchase_token", token).apply();
    }
}
