/*
 * Stores the filter in a private preferences file; saveFilter accepts any key, but getFilter reads
 * back only "first", and apply writes to disk in the background.
 */
package app.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the recordings list filter the user chose ("first" to "sixth", under the key "first").
 */
public class FilterPreferences {
    private final SharedPreferences prefs;

    public FilterPreferences(Activity activity) {
        prefs = activity.getSharedPreferences("filter_preferences", Context.MODE_PRIVATE);
    }

    public String getFilter() {
        return prefs.getString("first", "first");
    }

    public void saveFilter(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
