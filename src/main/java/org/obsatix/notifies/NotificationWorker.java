/*
 * WorkManager runs doWork with the input data scheduled for one notification; it rebuilds the
 * title and body into JSON and posts them through LocalNotificationManager.
 */
package org.obsatix.notifies;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Shows the notification PushHelper scheduled and, for a repeating one, arms the next with the
 * same data and tag.
 */
public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data data = getInputData();
        String code = data.getString("com.hts.ams.notificationCodeKey");
        try {
            JSONObject json = new JSONObject();
            json.put("NOTIF_TITLE", data.getString("NOTIF_TITLE"));
            json.put(LocalNotificationManager.NOTIFY_MSG, data.getString("NOTIF_BODY"));
            LocalNotificationManager.handlePush(getApplicationContext(), code, json);
        } catch (Exception e) {
            return Result.failure();
        }
        // Without an interval key the default PushHelper.NOTICE_ONLY_ONCE applies; only a positive
        // value schedules again.
        int interval = data.getInt("intervalSeconds", PushHelper.NOTICE_ONLY_ONCE);
        if (interval > 0) {
            // Example: 86400 queues the same data a day later, and because each run queues the
            // next, the chain goes on until work with this tag is cancelled.
            OneTimeWorkRequest next = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInitialDelay(interval, TimeUnit.SECONDS)
                    .setInputData(data)
                    .addTag(code)
                    .build();
            WorkManager.getInstance(getApplicationContext()).enqueue(next);
        }
        return Result.success();
    }
}
