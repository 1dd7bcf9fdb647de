/*
 * Receives Firebase Cloud Messaging messages and routes them. Data payloads with origin
 * "helpshift" go to the Helpshift handler, and data payloads with a "message" key are parsed as
 * JSON and shown through LocalNotificationManager.handlePush. A notification payload is rebuilt as
 * JSON with its title and body and passed to the same handler. Refreshed tokens are forwarded to
 * the Unity side by message name.
 */
package org.obsatix.notifies.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.unityproxy.HelpshiftUnity;
import com.renbetor.vframework.platform.message.UnityMessageCenter;

import java.util.Map;

import org.obsatix.notifies.LocalNotificationManager;
import org.json.JSONObject;

public class HGFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "HGFirebase";

    public HGFirebaseMessagingService () {
        Log.i(TAG, "HGFirebaseMessagingService");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            String origin = data.get("origin");
            if (origin != null) {
                if (origin.equals("helpshift")) {
                    // Returns early, so a notification payload on a Helpshift message is never
                    // shown by this service.
                    handleHelpShiftPush(data);
                    return;
                }
            }

            // If the "message" JSON fails to parse, control falls through to the notification
            // payload check instead of returning. Data without that key goes to the superclass.
            if(data.containsKey("message")){
                try {
                    LocalNotificationManager.handlePush(HGFirebaseMessagingService.this, "", new JSONObject(data.get("message")));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.onMessageReceived(remoteMessage);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String message = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            Log.d(TAG, "Message Notification Body: " + message + " Title:" + title);
            handleNow(message, title);
        }
    }


    private void handleHelpShiftPush(Map<String, String> data) {
        Log.d(TAG, "received and push to helpshift");
        try {
            Log.d(TAG, "Got Helpshift push notification");
            HelpshiftUnity.handlePush(HGFirebaseMessagingService.this, data);
        }catch (Throwable e){
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void handleNow(String msg, String title) {
        try {
            // The title goes under "NOTIF_TITLE", the key PushHelper uses for queued notices; a
            // null title or body is simply omitted by JSONObject.put.
            JSONObject jo = new JSONObject();
            jo.put("NOTIF_TITLE", title);
            jo.put(LocalNotificationManager.NOTIFY_MSG, msg);
            LocalNotificationManager.handlePush(HGFirebaseMessagingService.this, "", jo);
        } catch (Throwable e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        try {
            Log.d(TAG, "registerDeviceToken: " + token);
            // A failed forward is only logged, and the token is not retried until the next
            // refresh.
            UnityMessageCenter.SendMessage("OnReceivedTokenFromAndroid", 0, 0, token);
        } catch (Throwable e) {
            Log.d(TAG, "registerDeviceTokenErroe: " + e.toString());
        }
    }

}
