/*
 * Logs each event as event|category|message at info level, so ("login", "user", "ok") becomes
 * "login|user|ok"; exceptions go to error level with their stack trace.
 */
package org.obsatix.utils;

import android.util.Log;

/**
 * No analytics backend is set up, so events and exceptions go to the log.
 */
public class UnicornSdk {
    private static final String TAG = "UnicornSdk";
    public static final String EventUploadUserHead = "UploadUserHead";

    public static void TrackEvent(String event, String category, String message) {
        Log.i(TAG, event + "|" + category + "|" + message);
    }

    public static void TrackException(Throwable e, String message) {
        Log.e(TAG, message, e);
    }
}
