/*
 * Wraps the default SharedPreferences for a context, storing a recent call list as Gson JSON plus
 * a few ints and booleans. One editor is created in the constructor and reused by every setter.
 * Each setter commits right away, so the value is written synchronously before it returns. The int
 * and boolean getters read straight from preferences and fall back to 0 or false when a key is
 * absent.
 */
package com.quasavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.model2.RecentCall;

public final class AppPreferences {
    private Context context;
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    private static String keyPosition = "KEY_POSITION";
    private static String keyBlockItem = "KEY_BLOCK_ITEM";
    private static String prefGrantDefault = "PREF_GRANT_DEFAULT";

    public AppPreferences(Context con) {
        this.context = con;
        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

    }

    public final ArrayList<RecentCall> getRecentCalls(){
        Gson gson = new Gson();
        // With no stored string the json is null, and Gson returns null for null input, so callers
        // get null rather than an empty list.
        String json = preferences.getString(keyBlockItem, null);
        Type type = new RecentCallTypeToken().getType();
        ArrayList<RecentCall> list = gson.fromJson(json, type);
        return list;
    }

    public final boolean isGrantDefault(){
        return preferences.getBoolean(prefGrantDefault, false);
    }

    public final int getPosition(){
        return preferences.getInt(keyPosition, 0);
    }

    /**
     * The style resource chosen for the screens; 0 keeps the manifest's theme.
     */
    public final int getTheme(){
        return preferences.getInt("KEY_THEME", 0);
    }

    /**
     * Returns a boxed Boolean, autoboxed from the primitive preference read.
     */
    public final Boolean getCallSingle(){
        return preferences.getBoolean("call_single", false);
    }

    public final void saveRecentCalls(ArrayList<RecentCall> list){
        Gson gson = new Gson();
        // A null list serializes to the JSON text "null", which reads back as null.
        String json = gson.toJson(list);
        editor.putString(keyBlockItem, json);
        editor.commit();
    }

    public final void setGrantDefault(boolean isGrant){
        editor.putBoolean(prefGrantDefault, isGrant);
        editor.commit();
    }

    public final void setPosition(int position){
        editor.putInt(keyPosition, position);
        editor.commit();
    }

    public final void setCallSingle(boolean isCall){
        editor.putBoolean("call_single", isCall);
        editor.commit();
    }
}
