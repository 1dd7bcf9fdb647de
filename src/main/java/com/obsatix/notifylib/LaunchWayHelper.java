/*
 * Holds static launch information read from activity intents: whether the app was opened from a
 * notification, its notification id, and the last deep link as a JSON string. onCreate fills the
 * notification state and the deep link, and onResume checks the activity's current intent again
 * for a deep link. clear resets the notification state and ResetDeepLinkURL resets the link.
 * Because the fields are static, every activity that reports here shares them and they outlive
 * those activities.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchWayHelper {
    private static String DeepLinkURL = "";
    private static String TAG = "GameLaunch";
    private static boolean sLaunchByNotification = false;
    /**
     * -1 means no id is known, either because the launch was not from a notification or because
     * the id extra was empty or not an integer.
     */
    private static int sLaunchNotificationId = -1;

    public static boolean IsLaunchByNotification() {
        return sLaunchByNotification;
    }

    public static int getLaunchNotificationId() {
        return sLaunchNotificationId;
    }

    /**
     * Leaves DeepLinkURL untouched, since only ResetDeepLinkURL resets it.
     */
    public static void clear() {
        Log.d(TAG, "clear");
        sLaunchByNotification = false;
        sLaunchNotificationId = -1;
    }

    /**
     * Never resets earlier values, so a flag set by an earlier call stays true unless clear runs
     * in between.
     */
    public static void onCreate(Activity activity, Intent lanuchIntent) {
        if (lanuchIntent != null) {
            Log.d(TAG, "CheckLaunch lanuchIntent " + lanuchIntent.toString());
            checkLaunchWay(lanuchIntent);
            checkDeeplinkUrl(activity, lanuchIntent);
        } else {
            Log.d(TAG, "lanuchIntent is null");
        }
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        Intent intent = activity.getIntent();
        if (intent != null) {
            checkDeeplinkUrl(activity, intent);
        }
    }

    private static void checkLaunchWay(Intent lanuchIntent) {
        // Either extra marks a notification launch, but only the second carries an id, and that id
        // is stored as a string.
        if (lanuchIntent.hasExtra("HG_Notice")) {

            sLaunchByNotification = true;

            Log.d("HGPush","LaunchByNotification");
        }
        if (lanuchIntent.hasExtra("com.hts.ams.notificationCodeKey"))
        {
            sLaunchByNotification = true;
            String id =  lanuchIntent.getStringExtra("com.hts.ams.notificationCodeKey");
            try {
                // Example: "42" sets the id to 42, while "" or "abc" leave the previous value,
                // which is -1 after clear.
                if (!TextUtils.isEmpty(id)) {
                    sLaunchNotificationId = Integer.parseInt(id);
                }
            }catch (NumberFormatException e) {
            }
            Log.d("HGPush","LaunchByNotification Id:"+sLaunchNotificationId);
        }
    }

    private static void checkDeeplinkUrl(Activity ctx, Intent intent) {
        try {

            Uri uri = intent.getData();

            if (uri != null) {
                Log.d(TAG, "handleDeeplinkUrl");
                // Clearing the activity's intent means a link is handled once. The onResume that
                // follows onCreate then gets a null intent and skips the check.
                ctx.setIntent(null);
                String DeeplinkUrl = uri.toString();
                Log.i(TAG, "DeeplinkUrl:" + DeeplinkUrl);

                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                String query = uri.getQuery();

                Log.e(TAG,"fullURL = " + DeeplinkUrl
                        + ",scheme = " + scheme
                        + ", host = " + host
                        + ", path = " + path
                        + ", query = " + query);

                try
                {
                    JSONObject json = new JSONObject();
                    json.put("fullURL", DeeplinkUrl);
                    json.put("scheme", scheme);
                    json.put("host", host);
                    json.put("path", path);
                    json.put("query", query);
                    DeepLinkURL = json.toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            } else {
                Log.d(TAG, "No DeeplinkUrl");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when no link has been seen since startup or the last reset. Reading the value
     * does not clear it.
     */
    public static String GetDeepLinkURL() {
        Log.i(TAG, "GetDeepLinkURL:" + DeepLinkURL);
        return  DeepLinkURL;
    }

    public static void ResetDeepLinkURL() {
        Log.i(TAG, "ResetDeepLinkURL");
        DeepLinkURL = "";
    }
}
