/*
 * Each Attach registers a new receiver, so attaching twice sends every change twice.
 */
package org.obsatix.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the battery level in percent to Unity on every battery change.
 */
public class BatteryMonitor extends BroadcastReceiver {

    public static void Attach(Activity activity) {
        // The battery broadcast is sticky, so the current level arrives right after registering.
        activity.registerReceiver(new BatteryMonitor(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level or a nonpositive scale sends nothing, which also rules out dividing by
        // zero.
        if (level < 0 || scale <= 0) {
            return;
        }
        // Truncated integer percent: level 2 of scale 3 sends "66".
        UnityPlayer.UnitySendMessage("Main", "OnBatteryLevelChanged", Integer.toString(level * 100 / scale));
    }
}
