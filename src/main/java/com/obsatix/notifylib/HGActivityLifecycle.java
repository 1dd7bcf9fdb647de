/*
 * Counts activities between start and stop to tell whether any screen of the app is visible.
 * Moving between activities keeps the count above zero, because the new one starts before the old
 * one stops.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app is in the foreground while at least one started activity has not stopped.
 */
public class HGActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private int mStartedCount = 0;

    public boolean isAppInForeground() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count at zero when a stop arrives without a matching start, such as for an
        // activity started before registration.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
