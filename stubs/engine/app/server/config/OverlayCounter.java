// Stand-in for the ad engine's engine.app.server.config.OverlayCounter: how often the overlay prompt was shown.
package engine.app.server.config;

import android.content.Context;
import android.content.SharedPreferences;

public class OverlayCounter {
    private final SharedPreferences prefs;

    public OverlayCounter(Context context) {
        prefs = context.getSharedPreferences("overlay_counter", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return prefs.getInt("count", 0);
    }

    public void setCount(int count) {
        prefs.edit().putInt("count", count).apply();
    }
}
