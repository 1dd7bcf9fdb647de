// Small working replacement of the vendor SDK's SharedPrefsHelper: typed access to one SharedPreferences file.
package com.ld.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    private final SharedPreferences prefs;

    private SharedPrefsHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SharedPrefsHelper getInstance(Context context, String name, int mode) {
        return new SharedPrefsHelper(context.getSharedPreferences(name, mode));
    }

    /** "" when unset. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** 0 when unset. */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
