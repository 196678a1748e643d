/*
 * Writes integers into the app's default shared preferences through one editor that is created in
 * the constructor and reused by every call.
 */
package com.quasavel.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsWriter
{

    /**
     * CLASS VARIABLES
     */

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * CONSTRUCTOR
     */

    public PrefsWriter(Context context)
    {
        this.context = context;
        this.prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        editor = prefs.edit();
    }

    public void saveInt(String key, int value)
    {
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, and its success result is discarded.
        editor.commit();
    }
}
