/*
 * Static front for one SharedPreferences file: init stores the instance, put methods write through
 * apply, and get methods return the given default when a key is absent. Any call before init finds
 * sPreferences null and throws NullPointerException.
 */
package com.garvevex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences (file "garvevex_lib"); init must run first, BaseApplication does it.
 */
public class SPUtil {

    private static final String NAME = "garvevex_lib";

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // The application context is stored, so an Activity passed in is not held by this static
        // field.
        sPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // With apply, a following get sees the new value at once, while the disk write happens in
        // the background and reports no failure.
        sPreferences.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }
}
