/*
 * Keeps one process-wide list of SDK loaders and replays each activity lifecycle event to all of
 * them in registration order. A loader must be registered before onCreateActivity runs, or it
 * never receives initSdk for that activity. The list allows duplicates, so a loader registered
 * twice gets every call twice. savedInstanceState is not passed on.
 */
package com.obsatix.appLifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obsatix.sdk.ISdkLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards GameActivity's lifecycle to every registered loader, in SdkManager's shape.
 */
public class AppLifecycleHelper {
    private static AppLifecycleHelper sInstance;

    private final List<ISdkLoader> mList = new ArrayList<ISdkLoader>();

    public static AppLifecycleHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AppLifecycleHelper();
        }
        return sInstance;
    }

    public void register(ISdkLoader loader) {
        mList.add(loader);
    }

    public void onCreateActivity(Activity activity, Bundle savedInstanceState) {
        for (ISdkLoader loader : mList) {
            loader.initSdk(activity);
        }
    }

    public void onStartActivity() {
        for (ISdkLoader loader : mList) {
            loader.onStart();
        }
    }

    public void onReStartActivity() {
        for (ISdkLoader loader : mList) {
            loader.onReStart();
        }
    }

    public void onResumeActivity() {
        for (ISdkLoader loader : mList) {
            loader.onResume();
        }
    }

    public void onPauseActivity() {
        for (ISdkLoader loader : mList) {
            loader.onPause();
        }
    }

    public void onStopActivity() {
        for (ISdkLoader loader : mList) {
            loader.onStop();
        }
    }

    public void onDestroyActivity() {
        for (ISdkLoader loader : mList) {
            loader.onDestroy();
        }
    }

    /**
     * Every loader sees the result, because its call sits before || and so is never
     * short-circuited; the answer is true when any loader returned true. Example: loaders
     * returning false, true, false are all called, and the method returns true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean bResult = false;
        for (ISdkLoader loader : mList) {
            bResult = loader.onActivityResult(requestCode, resultCode, data) || bResult;
        }
        return bResult;
    }
}
