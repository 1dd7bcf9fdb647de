/*
 * Unity host activity that connects native services to the game. On creation it records itself as
 * the static instance, reads how it was launched, attaches display, battery, device id and
 * keyboard watchers, asks for the phone state permission and starts the SDK manager. Each
 * lifecycle callback is forwarded to the SDK manager and AppLifecycleHelper, and any throwables
 * are printed and swallowed. Static methods serve the game's notification, time and launch queries
 * and send display, keyboard and binding events to the Unity object "Main" through
 * UnitySendMessage. getInstance returns null until onCreate has run.
 */
package com.obsatix.notifylib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.obsatix.appLifecycle.AppLifecycleHelper;
import com.obsatix.displaymode.DisplayModeHelper;
import com.obsatix.keyboard.KeyboardHelper;
import com.obsatix.publish.IPublishChannel;
import com.obsatix.publish.PublishHelper;
import com.obsatix.sdk.GoogleSDKLoader;
import com.obsatix.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.OpenUDID.OpenUDID_manager;
import org.obsatix.notifies.PushHelper;
import org.obsatix.utils.BatteryMonitor;
import org.obsatix.utils.DeveiceUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity {
    public static final int REQUEST_READ_PHONE_STATE = 10000;

    private static final String TAG = "HG-GameActivity";


    private boolean mIsActivityInForeground = false;

    private HGActivityLifecycle mActivityMonitor;

    /**
     * Set in onCreate and never cleared in this class, so it points at the most recently created
     * instance. Clipboard takes its context from here.
     */
    private static GameActivity instance = null;



    public static boolean isGooglePlayServicesAvailable(Context ctx) {
        return GoogleSDKLoader.isGooglePlayServicesAvailable(ctx);
    }

    public static GameActivity getInstance() {
        return instance;
    }

    /**
     * Reads LaunchWayHelper's flag, which onPause clears, so the same query made after the first
     * pause returns false.
     */
    public static boolean IsStartupFromNotification() {
        Log.d("HGPush","call IsStartupFromNotification ->"+LaunchWayHelper.IsLaunchByNotification());
        return LaunchWayHelper.IsLaunchByNotification();
    }

    public static int GetLanuchNoticeId() {
        int id = LaunchWayHelper.getLaunchNotificationId();
        Log.d("HGPush","call StartupFromNotificationId ->"+id);
        return id;
    }

    /**
     * Only logs and forwards to PushHelper. The repeating variant below passes the extra interval
     * in seconds, and both identify the notification by noticeId so it can be cancelled later.
     */
    public static void PushNotification(int noticeId, int delaySec, String title, String text, String soundName) {
        Log.d("HGPush","PushNotification-" + noticeId  + " title:" + title +" text: " + text +" after:" + delaySec);
        PushHelper.getInstance().pushNotification(noticeId, delaySec, title, text, soundName);
    }

    public static void RepeatNotification(int noticeId, int delaySec, String title, String text, String soundName, int repeatTimeInterSeconds) {
        Log.d("HGPush","RepeatNotification-" + noticeId + ": "  + text +" after:" + delaySec + " intervalSec:" + repeatTimeInterSeconds);
        PushHelper.getInstance().pushNotification(noticeId, delaySec, title, text, soundName, repeatTimeInterSeconds);
    }

    public static void CancelNotification(int noticeId) {
        PushHelper.getInstance().cancelNotification(noticeId);
    }

    public static void CancelAllNotification() {
        PushHelper.getInstance().cancelAll();
    }

    /**
     * Formats the current moment in the device's default time zone and locale as year-month-day
     * hour:minute:second, using a 24-hour clock.
     */
    public static String GetSystemTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
    }

    /**
     * Gives the standard UTC offset in seconds and ignores daylight saving. Example: a UTC+8 zone
     * has a raw offset of 28800000 ms, which is returned as 28800.
     */
    public static int GetTimeZoneRawOffset() {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        return tz.getRawOffset() / 1000;
    }

    /**
     * Packs the safe-area edges and screen size into a JSON string with the keys safeTop,
     * safeBottom, screenW and screenH, then sends it to the Unity method OnScreenDisplayChanged.
     */
    public static void nativeRefreshDisplay(int top, int bottom, int width, int height) {
        JSONObject json = new JSONObject();
        try
        {
            json.put("safeTop", top);
            json.put("safeBottom", bottom);
            json.put("screenW", width);
            json.put("screenH", height);
        }
        catch(JSONException e)
        {
        }
        UnityPlayer.UnitySendMessage(unityDisplayObjectName, "OnScreenDisplayChanged", json.toString());
    }

    public static void nativeCall(String json) {
        Log.d(TAG, "nativeCallPayFailed json = " + json);
        // Passes the JSON unchanged to the Unity method whose name is held in
        // OnResponseBindPlatform. The log text mentions a pay failure, but the JSON goes only to
        // that binding method.
        UnityPlayer.UnitySendMessage(unityDisplayObjectName, OnResponseBindPlatform, json);
    }

    public static void OnCallThirdChannelSDKBlock(String json) {
        Log.d(TAG, "ChannelLoginCallBackToUnity json = " + json);
        UnityPlayer.UnitySendMessage(unityDisplayObjectName, OnCallThirdChannelSDKBlock, json);
    }

    static {
        // Runs once at class load, before any instance is created, so vector resources are enabled
        // before the first layout inflation.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Every UnitySendMessage in this class targets this game object, so the object name on the
     * Unity side must match it.
     */
    private static String unityDisplayObjectName = "Main";

    private static String OnResponseBindPlatform = "OnResponseBindPlatform";
    private static String OnCallThirdChannelSDKBlock = "OnCallThirdChannelSDKBlock";

    private SdkManager mSdkManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityMonitor = new HGActivityLifecycle();
        // Registered on the application, so the monitor gets callbacks for every activity in the
        // process, not just this one.
        getApplication().registerActivityLifecycleCallbacks(mActivityMonitor);

        // Set before the helpers below run, so any code they reach through getInstance finds this
        // activity and not null.
        instance = this;

        PushHelper.getInstance().setAppContext(GameActivity.this);
        LaunchWayHelper.onCreate(this, getIntent());

        DisplayModeHelper.Initialize(this);

        // The starting size is cached so that onConfigurationChanged can tell whether the size
        // really changed.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenW = metrics.widthPixels;
        mScreenH = metrics.heightPixels;

        BatteryMonitor.Attach(this);

        initOpenUDID();

        initAddListener();

        // The permission request is started before the SDKs are initialized. The grant result
        // arrives later through onRequestPermissionsResult, which passes it to the SDK manager and
        // to RequsetPermissionHelper.
        ChannelRequestPhoneStatePermission();
        getSdkManager().initSDKs();

        AppLifecycleHelper.getInstance().onCreateActivity(this, savedInstanceState);
    }

    private void ChannelRequestPhoneStatePermission() {
        // For these two channels the request starts from API 23 (M). For every other channel it
        // starts only from API 31 (S).
        if (IPublishChannel.PUBLISH_Android_CN.equals(getPublisher().getPublishChannel()) || IPublishChannel.PUBLISH_TENCENT.equals(getPublisher().getPublishChannel())) {
            RequestPhoneStatePermission(Build.VERSION_CODES.M);
        } else {
            RequestPhoneStatePermission(Build.VERSION_CODES.S);
        }
    }

    /**
     * Does nothing below minSdkInt. Below API 23 runtime permissions do not exist, so the check is
     * skipped and the value stays granted.
     */
    public void RequestPhoneStatePermission(int minSdkInt)
    {
        if(Build.VERSION.SDK_INT >= minSdkInt)
        {
            String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
            int phoneStatePermission = PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                phoneStatePermission = getApplicationContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            getSdkManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
            RequsetPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True while this activity is between onResume and onPause, or whenever the application-wide
     * monitor reports the app in the foreground.
     */
    public boolean isAppInForeground(){
        return mIsActivityInForeground || mActivityMonitor.isAppInForeground();
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            getSdkManager().onStart();
            AppLifecycleHelper.getInstance().onStartActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            mIsActivityInForeground = true;
            LaunchWayHelper.onResume(this);
            getSdkManager().onResume();
            AppLifecycleHelper.getInstance().onResumeActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
            getSdkManager().onReStart();
            AppLifecycleHelper.getInstance().onReStartActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            mIsActivityInForeground = false;
            // Pausing clears the launched-from-notification state, so the game must read
            // IsStartupFromNotification and GetLanuchNoticeId before the first pause.
            LaunchWayHelper.clear();
            getSdkManager().onPause();
            AppLifecycleHelper.getInstance().onPauseActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStop() {
        try {
            super.onStop();
            getSdkManager().onStop();
            AppLifecycleHelper.getInstance().onStopActivity();
            DeveiceUtil.ReStartJobService(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            getSdkManager().onDestroy();
            AppLifecycleHelper.getInstance().onDestroyActivity();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            getSdkManager().onNewIntent(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initOpenUDID(){
        Log.d("AndroidDeviceUtil", "initOpenUDID()");
        // Device id setup is asynchronous; DeveiceUtil.generalOpenUid runs only after
        // OpenUDID_manager reports it has initialized.
        OpenUDID_manager.sync(getApplicationContext(), new OpenUDID_manager.OpenUDIDMgrListener(){
            @Override
            public void onInitialized() {
                onDeviceIdInitialized(true);
            }
        });
    }

    private void onDeviceIdInitialized(boolean success) {
        Log.d("AndroidDeviceUtil", "onDeviceIdInitialized()");
        DeveiceUtil.generalOpenUid();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK manager gets first claim on the result, then AppLifecycleHelper. The activity's
        // own handling runs only when both return false.
        if(getSdkManager().onActivityResult(requestCode, resultCode,data)) {
            return;
        }
        if (AppLifecycleHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int mScreenW;
    private int mScreenH;
    //Configuration改变回调
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sends only when the width or height actually changed, so a configuration change that
        // keeps the size sends nothing. A rotation swaps width and height, so it counts as a
        // change.
        if(metrics.widthPixels != mScreenW || mScreenH != metrics.heightPixels){
            mScreenW = metrics.widthPixels;
            mScreenH = metrics.heightPixels;
            JSONObject json = new JSONObject();
            try
            {
                json.put("w", mScreenW);
                json.put("h", mScreenH);
            }
            catch(JSONException e)
            {
            }
            UnityPlayer.UnitySendMessage(unityDisplayObjectName, "OnConfigurationChanged", json.toString());
        }
    }

    private void initAddListener()
    {
        AddKeyBoardListener();
    }

    private void AddKeyBoardListener() {

        // Watches Unity's own view, so the keyboard height is measured in the window that hosts
        // the game. The height goes to Unity as a decimal string, and the close event carries an
        // empty string.
        KeyboardHelper.listenerKeyboardForView(mUnityPlayer.getView(),
            new KeyboardHelper.OnKeyboardShowListener()
            {
                public void onShowKeyboard(int keyboardUsedHeight)
                {
                    UnityPlayer.UnitySendMessage(unityDisplayObjectName, "OnOpenKeyboard", "" + keyboardUsedHeight);
                }

                public void onClosedKeyboard()
                {
                    UnityPlayer.UnitySendMessage(unityDisplayObjectName, "OnCloseKeyboard", "");
                }
            });
    }


    public void onGameLoginSuccess() {
    }

    public IPublishChannel  getPublisher()
    {
        return PublishHelper.getInstance();
    }

    public SdkManager getSdkManager() {
        // Created on the first call and reused afterwards, so every lifecycle forwarder and
        // onCreate's initSDKs share one manager.
        if (mSdkManager == null)
            mSdkManager = new SdkManager(this);

        return mSdkManager;
    }

}
