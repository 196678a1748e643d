package com.quasavel.utils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.model2.RecentCall;

/**
 * Subclassing keeps the ArrayList<RecentCall> type argument readable at runtime for Gson.
 */
public final class RecentCallTypeToken extends TypeToken<ArrayList<RecentCall>> {
    RecentCallTypeToken() {}
}
