/*
 * Static getters and setters over the context's default SharedPreferences. Setters use apply, so a
 * later read sees the new value at once while the disk write finishes in the background.
 * getContactList parses a JSON string stored under the key with Gson.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.autocallrecorder.model.ContactItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Null when the key was never written. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * Unlike getString, this returns defValue only when the key is absent; any stored value wins,
     * even an empty one.
     */
    public static String getStringOrDefault(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * The selected or ignored contacts (PREF_LIST_SELECTED, PREF_LIST_IGNORED), stored under the
     * key as a JSON array of ContactItem. Empty when nothing is stored.
     */
    public static ArrayList<ContactItem> getContactList(Context context, String key) {
        String json = getString(context, key);
        // A missing or empty value gives a new mutable list, so callers can add to the result.
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        ArrayList<ContactItem> list = new Gson().fromJson(json, new TypeToken<ArrayList<ContactItem>>() {
        }.getType());
        // A stored JSON literal null parses to null and is turned into an empty list here.
        return list != null ? list : new ArrayList<>();
    }
}
