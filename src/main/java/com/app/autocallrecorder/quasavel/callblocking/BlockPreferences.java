/*
 * Keeps one boolean under the key "delete" in the app's default shared preferences. An item tap in
 * CallLogFragment reads it and then sets it back to false.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BlockPreferences {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public BlockPreferences(Context context) {
        setPrefs(PreferenceManager.getDefaultSharedPreferences(context));
        prefsEditor = getPrefs().edit();
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    private void setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isDeleteEnabled() {
        return getPrefs().getBoolean("delete", false);
    }

    public void setDeleteEnabled(boolean state) {
        // commit() writes synchronously, so the new value is stored before this method returns.
        prefsEditor.putBoolean("delete", state).commit();
    }
}
