/*
 * Reads and writes string and boolean settings in a single private preferences file named
 * "rendara". Each getter returns the caller's default when the key is missing.
 */
package com.lannoria.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class UtilSharedPreference {
    private static final String NAME = "rendara";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read made right
     * after this call already sees the new value.
     */
    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
