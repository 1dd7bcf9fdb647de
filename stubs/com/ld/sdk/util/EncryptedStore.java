// Small working replacement of the vendor SDK's EncryptedStore: values kept with the time they were
// saved, in the app's SharedPreferences. The keys come already one-way transformed (LDNative.encrypt);
// the values are kept as given.
package com.ld.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ld.sdk.LDSdk;

public class EncryptedStore {
    private static final String TIME_SUFFIX = ".time";

    private static SharedPreferences prefs() {
        return LDSdk.getApp().getSharedPreferences("ldsdk_cache_store", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).putLong(key + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    /** "" when missing, or when older than millisExpire milliseconds (0 or less: never expires). */
    public static String getString(String key, long millisExpire) {
        SharedPreferences p = prefs();
        String value = p.getString(key, null);
        if (value == null) {
            return "";
        }
        if (millisExpire > 0 && System.currentTimeMillis() - p.getLong(key + TIME_SUFFIX, 0) > millisExpire) {
            return "";
        }
        return value;
    }

    public static void remove(String key) {
        prefs().edit().remove(key).remove(key + TIME_SUFFIX).apply();
    }
}
