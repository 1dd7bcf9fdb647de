/*
 * Small working replacement of the OpenUDID library: one random id, made once and kept in
 * SharedPreferences.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String sOpenUDID;

    public interface OpenUDIDMgrListener {
        void onInitialized();
    }

    /**
     * This runs synchronously and calls the listener before returning, whereas the OpenUDID
     * library first syncs with other apps asynchronously.
     */
    public static void sync(Context context, OpenUDIDMgrListener listener) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sOpenUDID = sp.getString(KEY, null);
        if (sOpenUDID == null) {
            sOpenUDID = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, sOpenUDID).apply();
        }
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
