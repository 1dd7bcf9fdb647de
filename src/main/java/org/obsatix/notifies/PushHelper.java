/*
 * Schedules local notifications through WorkManager, gated on the POST_NOTIFICATIONS permission,
 * and cancels them by tag. A process-wide singleton holds the app context, and setAppContext must
 * run before any push, cancel or permission check, because all of them read that context.
 * pushNotification fills in a missing title, then SendNotifyByWorkManager consults the static
 * grant and denial flags, may run the permission request flow, and only when granted enqueues a
 * one-time NotificationWorker request tagged with the notification id. Static utilities report
 * whether the app is in the foreground and read its label and icon.
 */
package org.obsatix.notifies;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obsatix.notifylib.R;
import com.obsatix.notifylib.RequsetPermissionHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushHelper {

    /**
     * Sentinel passed to cancel in place of a numeric id; when it matches, every job in the app's
     * WorkManager is cancelled, not only notification jobs.
     */
    public static final String CANCEL_ALL_NOTICE = "-1";
    /**
     * Default intervalSec for a one-shot notice; it is handed to the worker unchanged as
     * "intervalSeconds".
     */
    public static final int NOTICE_ONLY_ONCE = -1;
    public static final String TAG = "HGPush";
    public static boolean DEBUG = true;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 109999;

    private static PushHelper instance;
    private Context mAppContext;

    private static LocalNotificationManager manager;
    private void PushHelper() {

    }

    public static PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    private LocalNotificationManager getManager() {
        if (null == manager) {
            manager = new LocalNotificationManager(getAppContext());
        }
        return manager;
    }

    /**
     * time is the delay in seconds before the worker runs. The int id is turned into the
     * WorkManager tag, so cancelNotification with the same id can later find the job. A null or
     * empty title is replaced by the app label from getAppName.
     */
    public void pushNotification(int id, int time, String title, String msg, String type, int intervalSec) {
        String t = title == null || title.isEmpty() ? PushHelper.getAppName(getAppContext()) : title;
        SendNotifyByWorkManager(t, msg, time,  Integer.toString(id), type, intervalSec);
    }

    public void pushNotification(int id, int time, String title, String msg, String type){
        pushNotification(id, time, title, msg, type, NOTICE_ONLY_ONCE);
    }

    /**
     * Uses the same decimal string form as the tag set at enqueue, e.g. id 7 becomes tag "7".
     */
    public void cancelNotification(int id){
        cancel(Integer.toString(id));
    }

    public void cancelAll(){
        getInstance().cancel(CANCEL_ALL_NOTICE);
    }

    /**
     * Also restores a denial persisted in an earlier session, so the user is not prompted again
     * after a restart.
     */
    public void setAppContext (Context context) {
        mAppContext = context;
        sIsAlreadyDenied = RequsetPermissionHelper.HasRequestPermissionLog(mAppContext, "POST_NOTIFICATIONS_Denied");
     }

    public Context getAppContext() {
        return mAppContext;
    }

    private static final String[] PushPermissions = {
            Manifest.permission.POST_NOTIFICATIONS,
    };
    /**
     * Set to true on a grant and never reset to false here, so once granted, later sends skip
     * every live check.
     */
    private static boolean sIsGrantedPushPermissions = false;
    /**
     * Set on a denial; cleared only in SendNotifyByWorkManager once notifications are found
     * enabled again.
     */
    private static boolean sIsAlreadyDenied = false;
    /**
     * 推送权限申请
     */
    private void reuestPushPermissions() {
        if (DEBUG) {
            Log.d(TAG, "reuestPushPermissions:IsGranted?" + sIsGrantedPushPermissions + " sIsAlreadyDenied?" + sIsAlreadyDenied);
        }
           // The check includes API 23 itself, and every device at or below it is treated as
           // granted without prompting.
           if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (DEBUG) {
                    Log.d(TAG, "GrantedPushPermissions in sdk < 23");
                }
                sIsGrantedPushPermissions = true;
                return;
            }
            try {
                // The version check above means API 24 or later here, where
                // NotificationManager.areNotificationsEnabled is available.
                final NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(Activity.NOTIFICATION_SERVICE);
                final boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
                if (areNotificationsEnabled) {
                    if (DEBUG) {
                        Log.d(TAG, "areNotificationsEnabled");
                    }
                    sIsGrantedPushPermissions = true;
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "Request PushPermissions");
                    }
                    final String notificationsPermissions = Manifest.permission.POST_NOTIFICATIONS;
                    int hasPermission = getAppContext().checkSelfPermission(notificationsPermissions);
                    if (hasPermission == PackageManager.PERMISSION_DENIED) {
                        // Casts the context to Activity, so the prompt path needs setAppContext to
                        // have received an Activity. A failed cast is caught below and leaves both
                        // flags unchanged.
                        boolean showRequestPermissionRationale = RequsetPermissionHelper.shouldShowRequestPermissionRationale((Activity) getAppContext(), notificationsPermissions);
                        if (DEBUG) {
                            Log.d(TAG, "shouldShowRequestPermissionRationale:" + showRequestPermissionRationale);
                        }
                        // A true rationale means the user has denied before but can still be
                        // asked, so prompt regardless of the request log.
                        if (showRequestPermissionRationale) {
                            RequestPushPermission();
                            return;
                        }
                        // With no rationale, an earlier logged request is taken as a permanent
                        // denial and nothing is shown. With no log entry, this is the first
                        // request.
                        if(RequsetPermissionHelper.HasRequestPermissionLog(mAppContext, "POST_NOTIFICATIONS")){
                            if (DEBUG) {
                                Log.d(TAG, "HasRequestPermissionLog-->Denied");
                            }
                            sIsAlreadyDenied = true;
                         } else {
                            RequestPushPermission();
                        }
                    } else { // 已经拥有权限
                        sIsGrantedPushPermissions = true;
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
    }

    private void RequestPushPermission() {
        try {
            if (DEBUG) {
                Log.d(TAG, "Do RequestPushPermission");
            }

            // The grant flag is set only inside this callback, so a caller sees the grant straight
            // away only if the callback runs before requestPermission returns.
            RequsetPermissionHelper.requestPermission((Activity) getAppContext(), PushPermissions, REQUEST_CODE_ASK_PERMISSIONS, (granted) -> {
                if (DEBUG) {
                    Log.d(TAG, "OnRequestPermissionCallback: " + granted);
                }
                if (granted) {
                    sIsGrantedPushPermissions = true;
                } else {
                    // Permission Denied
                    sIsAlreadyDenied = true;
                    // Persisted under the key setAppContext reads, so the denial survives a
                    // restart.
                    RequsetPermissionHelper.RecordRequestPermissionLog(mAppContext, "POST_NOTIFICATIONS_Denied");
                }
            });


            // Logs that a request was made, which is the marker the no-rationale branch of
            // reuestPushPermissions checks on later calls.
            RequsetPermissionHelper.RecordRequestPermissionLog(mAppContext, "POST_NOTIFICATIONS");
        } catch (Exception e) {
        }
    }

    /**
     * Never prompts. A cached grant short-circuits the live system check, and so does a cached
     * denial while notifications are still off. Any failure counts as not granted.
     */
    public boolean IsGrantedPushPermissions(){
        if (sIsGrantedPushPermissions || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        }
        if (sIsAlreadyDenied && !NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled()){
            return false;
        }
        try {
            final NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(Activity.NOTIFICATION_SERVICE);
            final boolean areNotificationsEnabled = notificationManager.areNotificationsEnabled();
            if (areNotificationsEnabled) {
                return true;
            } else {
                final String notificationsPermissions = Manifest.permission.POST_NOTIFICATIONS;
                int hasPermission = getAppContext().checkSelfPermission(notificationsPermissions);
                return hasPermission == PackageManager.PERMISSION_GRANTED;
            }
        }catch (Throwable e){
            return false;
        }

    }

    /**
     * With neither flag set, the same call may prompt and then send. A notice refused for lack of
     * permission is dropped, not queued for later.
     */
    private void SendNotifyByWorkManager(String title, String message, int time, String id, String type, int intervalSec) {
        if (DEBUG) {
            Log.d(TAG, "SendNotifyByWorkManager:" + title + "  after:" + time + " Permission?:" + sIsGrantedPushPermissions);
        }
        if (sIsGrantedPushPermissions){
            doSendNotifyByWorkManager(title, message, time, id, type, intervalSec);
        } else {
            // A denial no longer holds once the user has turned notifications on in the settings.
            if (sIsAlreadyDenied && NotificationManagerCompat.from(getAppContext()).areNotificationsEnabled()) {
                sIsAlreadyDenied = false;
            }
            // While a denial stands, no prompt is shown and the notice is discarded.
            if (!sIsAlreadyDenied) {
                reuestPushPermissions();
                if (sIsGrantedPushPermissions){
                    doSendNotifyByWorkManager(title, message, time, id, type, intervalSec);
                }
            }
        }
    }

    private void doSendNotifyByWorkManager(String title, String message, int time, String id, String type, int intervalSec) {
        if (DEBUG ) {
            Log.d(TAG, "doSendNotifyByWorkManager:" + title + " " + message + "  after:" + time);
        }
        try {
            // vibrate
            Data data = new Data.Builder()
                    .putString("com.hts.ams.notificationCodeKey", id)
                    .putString("NOTIF_TITLE", title)
                    .putString("NOTIF_BODY", message)
                    .putString(LocalNotificationManager.NOTIFY_TYPE, type)
                    .putBoolean("NOTIF_VIBRATE", true)
                    .putInt("intervalSeconds", intervalSec)
                    .build();

            // Setting an initial delay of time seconds means, e.g., 3600 runs after one hour.
            // Exponential backoff from 10 seconds applies only if the worker asks for a retry.
            // Enqueue is not unique, so pushing the same id twice queues two jobs, and one cancel
            // by that tag removes both.
            OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInitialDelay(time, TimeUnit.SECONDS)
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .addTag(id)
                    .build();
            // A null WorkManager means it is not initialized, and the request is dropped without
            // an error.
            WorkManager workManager = getWorkManager();
            if (workManager != null) {
                workManager.enqueue(notificationWork);
            }
        } catch (Throwable e) {
            Log.e(TAG, "SendNotifyException", e);
        }
    }

    /**
     * Any code other than the sentinel is treated as a tag, and an unknown tag simply matches
     * nothing.
     */
    private void cancel(String code) {
        if (DEBUG) {
            Log.d(TAG, "cancel id:" + code);
        }
        try {
            WorkManager workManager = getWorkManager();
            if (workManager != null) {
                if (CANCEL_ALL_NOTICE.equals(code)){
                    workManager.cancelAllWork();
                } else {
                    workManager.cancelAllWorkByTag(code);
                }
            }
        } catch (OutOfMemoryError e) {
        }
    }

    private WorkManager getWorkManager() {
        try {
            // getInstance throws IllegalStateException when WorkManager has not been initialized;
            // mapping that to null lets both callers skip their work.
            return WorkManager.getInstance(mAppContext);
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    ///////////////////////////////////////////
    ////// Utilities: check app status   //////
    ///////////////////////////////////////////

    public static boolean isAppOnForeground(Context context) {
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // Before SDK 21, check the top running task first
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before API 21 the top task is checked first, and a match returns true at once.
            // Otherwise the process scan below still runs.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) return true;
            }
        }

        // Only a process named exactly as the package counts, so a secondary process such as
        // "pkg:remote" never makes this true.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // A null process list gives false.
        if (appProcesses == null) return result;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getAppName(Context ctx) {
        String name = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int stringId = packageInfo.applicationInfo.labelRes;
            // A label given as literal text has no resource id.
            name = stringId != 0 ? ctx.getResources().getString(stringId) : ctx.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
            // Keeps only the text before the first colon, e.g. the label "Game: Deluxe" becomes
            // "Game".
            int index = name.indexOf(":");
            if (index != -1) {
                name = name.substring(0, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static int getAppIcon(Context ctx) {
        // The library's bundled drawable is kept only if the package lookup throws. Otherwise it
        // is replaced by the application's icon id, which is 0 when the manifest declares no icon.
        int id = R.drawable.app_icon;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            id = packageInfo.applicationInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
