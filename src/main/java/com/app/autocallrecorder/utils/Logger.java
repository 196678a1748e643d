/*
 * Forwards debug, info and error messages to android.util.Log at the matching level, with the tag
 * and message unchanged.
 */
package com.app.autocallrecorder.utils;

import android.util.Log;

/**
 * Writes the app's log lines to logcat.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
