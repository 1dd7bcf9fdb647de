/*
 * Logging helper using the tag "VPay-LeiDian". Every level writes only while LeiDianPay.DebugMode
 * is true, and GooglePay's own DebugMode has no effect on it.
 */
package com.renbetor.vframework.vpay.leidian;

import android.util.Log;

public class VPayLog
{
    private static final String TAG = "VPay-LeiDian";

    public static void d(String msg)
    {
        if (LeiDianPay.DebugMode)
            Log.d(TAG, msg);
    }
    public static void i(String msg)
    {
        if (LeiDianPay.DebugMode)
            Log.i(TAG, msg);
    }
    public static void w(String msg)
    {
        if (LeiDianPay.DebugMode)
            Log.w(TAG, msg);
    }
    public static void e(String msg)
    {
        if (LeiDianPay.DebugMode)
            Log.e(TAG, msg);
    }
    /**
     * This also passes the exception to Log, so its stack trace is printed.
     */
    public static void e(String msg, Exception ex)
    {
        if (LeiDianPay.DebugMode)
            Log.e(TAG, msg, ex);
    }
}
