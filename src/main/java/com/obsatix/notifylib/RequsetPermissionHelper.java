/*
 * Requests Android runtime permissions and hands the outcome to a one-shot listener keyed by
 * request code. It also keeps a per-key boolean in private SharedPreferences to note that a
 * request was made. requestPermission answers at once when every permission is already held.
 * Otherwise it stores the listener in the static map and asks the system, and the host must
 * forward its onRequestPermissionsResult here so the listener is found and called.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

public class RequsetPermissionHelper {
    static String  TAG =  "HGPush-PermissionHelper";

    /**
     * Holds one pending listener per request code; a second request with the same code replaces
     * the earlier listener.
     */
    static HashMap<Integer, OnRequestPermissionsListener> sPermissionListener = new HashMap<>(2);
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try{
            Log.d(TAG, "onRequestPermissionsResult:" + requestCode);
            // Starts true, so a result counts as granted only if no entry differs from
            // PERMISSION_GRANTED; for example {GRANTED, DENIED} gives false, while an empty array
            // leaves true.
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                Log.d(TAG, permissions[i] + " :" + grantResults[i]);
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            Log.d(TAG, "onRequestPermissionsResult:" + requestCode + " granted:" + granted);
            Integer key = requestCode;
            if (sPermissionListener.containsKey(key)) {
                // remove both fetches and drops the entry, so each listener runs at most once;
                // codes with no stored listener are ignored.
                sPermissionListener.remove(key).onRequestPermissionsResult(granted);
            }

        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
    final  static String DBKEY =  "RequsetPermissionLog";
    public static boolean HasRequestPermissionLog(Context ctx, String permissionkey)
    {
        try{
            SharedPreferences sp = ctx.getSharedPreferences(DBKEY, Context.MODE_PRIVATE);
            // A key never recorded reads as false, and any failure also falls through to false.
            boolean sta =  sp.getBoolean(permissionkey, false);
            Log.i(TAG,"HasRequest-" + permissionkey+"?"+sta);
            return sta;
        }
        catch(Exception e)
        {

        }
        return false;

    }
    public static void RecordRequestPermissionLog(Context ctx, String permissionkey)
    {
        try{
            SharedPreferences sp = ctx.getSharedPreferences(DBKEY, Context.MODE_PRIVATE);
            // commit writes synchronously, so a following HasRequestPermissionLog sees true.
            sp.edit().putBoolean(permissionkey, true).commit();
            Log.i(TAG,"RecordRequestPermission-" + permissionkey+"->true");
        }
        catch(Exception e)
        {

        }

    }

    /**
     * 检测所有的权限是否都已授权
     */
    private static boolean hasPermission(Context ctx, String[] grantResults) {
        boolean granted = true;
        for (String result : grantResults) {
            // Uses &= rather than returning early, so every permission is checked; the result is
            // true only when all are held, and true for an empty array.
            granted &= ctx.checkCallingOrSelfPermission(result) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    public static void requestPermission(Activity ctx, String[] permissions, int requestCode, OnRequestPermissionsListener listener) {
        // A null or empty array does nothing, and the listener is never called.
        if (permissions != null && permissions.length > 0) {
            if (hasPermission(ctx, permissions)) {
                Log.d(TAG,"hasPermissioned");
                if (listener != null) {
                    listener.onRequestPermissionsResult(true);
                }
            } else
            {
                Log.d(TAG,"ActivityCompat.requestPermissions");
                // The listener is stored before the request so the result callback can find it by
                // requestCode.
                sPermissionListener.put(requestCode, listener);
                ActivityCompat.requestPermissions(ctx, permissions, requestCode);

            }
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity ctx, String permission)
    {

        return ActivityCompat.shouldShowRequestPermissionRationale(ctx,permission);
    }
}
