/*
 * Static device helpers: caching the OpenUDID value, opening this app's settings page, and
 * re-enabling WorkManager's job service component.
 */
package org.obsatix.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.work.impl.background.systemjob.SystemJobService;

import com.obsatix.notifylib.GameActivity;

import org.OpenUDID.OpenUDID_manager;

public class DeveiceUtil {
    private static final String TAG = "DeveiceUtil";
    private static final int SETTING_APP_DETAILS = 1;

    private static String sOpenUid = "";

    /**
     * Takes the id OpenUDID made; "" until it has synced.
     */
    public static String generalOpenUid() {
        String uid = OpenUDID_manager.getOpenUDID();
        // A null result keeps the last cached id, so once a value has been read, later calls keep
        // returning it.
        if (uid != null) {
            sOpenUid = uid;
        }
        Log.d(TAG, "generalOpenUid:" + sOpenUid);
        return sOpenUid;
    }

    /**
     * SETTING_APP_DETAILS opens this app's settings page.
     */
    public static void OpenSetting(int type) {
        Context ctx = GameActivity.getInstance();
        // Without a running GameActivity, or for any other type, the call does nothing.
        if (ctx == null || type != SETTING_APP_DETAILS) {
            return;
        }
        // The settings screen needs a package: scheme URI naming this app's package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Keeps WorkManager's job service enabled, so pending notifications still run once the game
     * is in the background.
     */
    public static void ReStartJobService(Context ctx) {
        // DONT_KILL_APP stops the system from killing the app when the component state changes.
        ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx, SystemJobService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
