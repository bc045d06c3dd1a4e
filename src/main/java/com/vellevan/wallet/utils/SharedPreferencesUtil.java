/*
 * Wraps one app-private SharedPreferences file chosen by name; each getter takes a default that is
 * returned when the key is absent.
 */
package com.vellevan.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named private preferences file (e.g. "SharedPreferencesUtilString") with plain getters and
 * setters.
 */
public class SharedPreferencesUtil {

    private final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putStringValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
