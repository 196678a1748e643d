// Stand-in for the ad engine's engine.app.inapp.ProductPreferences: the bought plans, kept in SharedPreferences.
package engine.app.inapp;

import android.content.Context;
import android.content.SharedPreferences;

public class ProductPreferences {
    private final SharedPreferences prefs;

    public ProductPreferences(Context context) {
        prefs = context.getSharedPreferences("product_preferences", Context.MODE_PRIVATE);
    }

    private void set(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setPro(boolean value) { set("pro", value); }
    public boolean isPro() { return prefs.getBoolean("pro", false); }
    public void setWeekly(boolean value) { set("weekly", value); }
    public boolean isWeekly() { return prefs.getBoolean("weekly", false); }
    public void setMonthly(boolean value) { set("monthly", value); }
    public boolean isMonthly() { return prefs.getBoolean("monthly", false); }
    public void setQuarterly(boolean value) { set("quarterly", value); }
    public boolean isQuarterly() { return prefs.getBoolean("quarterly", false); }
    public void setHalfYear(boolean value) { set("halfYear", value); }
    public boolean isHalfYear() { return prefs.getBoolean("halfYear", false); }
    public void setYearly(boolean value) { set("yearly", value); }
    public boolean isYearly() { return prefs.getBoolean("yearly", false); }
}
