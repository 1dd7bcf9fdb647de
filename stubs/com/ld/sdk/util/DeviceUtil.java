// Small working replacement of the vendor SDK's DeviceUtil: the app's name.
package com.ld.sdk.util;

import android.content.Context;

import com.ld.sdk.LDSdk;

public class DeviceUtil {
    public static String getAppName() {
        Context ctx = LDSdk.getApp();
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }
}
