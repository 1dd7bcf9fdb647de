// Small working replacement of the vendor SDK's LDSdk: the application context and the debug-log flag.
package com.ld.sdk;

import android.content.Context;

public class LDSdk {
    private static boolean debugLogEnable;

    /** The running Application, as android.app.ActivityThread knows it (nobody hands it to the SDK). */
    public static Context getApp() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean getDebugLogEnable() {
        return debugLogEnable;
    }

    public static void setDebugLogEnable(boolean enable) {
        debugLogEnable = enable;
    }
}
