/*
 * Posts one notification from a JSON payload. A missing body gives empty text. Equal codes share
 * an id and replace each other's notification, while calls without a code each post a new one.
 */
package org.obsatix.notifies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obsatix.notifylib.LaunchActivity;

import org.json.JSONObject;

/**
 * Shows a notification whose tap starts the game through LaunchActivity.
 */
public class LocalNotificationManager {
    public static final String NOTIFY_TYPE = "NOTIF_TYPE";
    public static final String NOTIFY_MSG = "NOTIF_BODY";
    private static final String CHANNEL_ID = "HGPush";

    private Context mContext;

    public LocalNotificationManager(Context context) {
        mContext = context;
    }

    /**
     * code, when not empty, is the notification id and travels as a String extra.
     */
    public static void handlePush(Context ctx, String code, JSONObject json) {
        String title = json.optString("NOTIF_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = PushHelper.getAppName(ctx);
        }
        String body = json.optString(NOTIFY_MSG);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every call is allowed; for an existing id the system keeps
            // the channel and its importance.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, PushHelper.getAppName(ctx), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(ctx, LaunchActivity.class);
        intent.putExtra("HG_Notice", true);
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("com.hts.ams.notificationCodeKey", code);
        }
        // NEW_TASK lets the intent start from a non-activity context such as a worker's; CLEAR_TOP
        // reuses a running LaunchActivity by clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Example: code "abc" gives id 96354 every time; an empty code uses the low 32 bits of the
        // current time, which can be negative.
        int id = TextUtils.isEmpty(code) ? (int) System.currentTimeMillis() : code.hashCode();
        // FLAG_UPDATE_CURRENT swaps in this intent's extras when a PendingIntent with the same
        // request code already exists.
        PendingIntent pi = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(PushHelper.getAppIcon(ctx))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
