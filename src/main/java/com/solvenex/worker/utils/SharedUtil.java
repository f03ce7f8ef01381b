/*
 * Reads and writes strings and booleans in a single private SharedPreferences file, which prefs
 * looks up afresh on every call.
 */
package com.solvenex.worker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App preferences, all in the one file "worker". A missing string reads as "".
 */
public class SharedUtil {
    private static final String NAME = "worker";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply saves to disk in the background and returns at once; a later read in this process
        // already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
