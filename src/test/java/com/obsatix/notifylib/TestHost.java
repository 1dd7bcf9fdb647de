/*
 * Helpers shared by the tests. They launch the game through LaunchActivity as a launcher would,
 * pick the Unity messages of one method out of UnityPlayer.sMessages, register a Play Store
 * billing service for the billing client to bind to, and clear static fields between tests. reset
 * must run before startGame in each setUp so that singletons from an earlier test are not reused.
 */
package com.obsatix.notifylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.vending.billing.InAppBillingService;
import com.obsatix.displaymode.DisplayModeHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.obsatix.notifies.PushHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Unity's part in tests: launches the game as the host does, reads what reached Unity, and
 * clears the static state that outlives a Robolectric test.
 */
public class TestHost {

    /** The launcher intent for LaunchActivity; GameActivity comes up from its own startActivity. */
    public static ActivityController<GameActivity> startGame(Intent launch) {
        // setup() runs LaunchActivity through create, start and resume. Its started intent is then
        // used to build GameActivity, so whatever LaunchActivity forwards reaches the game.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, started).setup();
    }

    public static ActivityController<GameActivity> startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is what a home screen would send, so the launcher
        // entry in the manifest is exercised too.
        return startGame(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The messages of one Unity method, oldest first. */
    public static List<String> messages(String method) {
        List<String> found = new ArrayList<String>();
        // The lock is the list itself, the same monitor take() holds, so billing threads cannot
        // add a line during the scan.
        synchronized (UnityPlayer.sMessages) {
            for (String line : UnityPlayer.sMessages) {
                // Each line must have the form "Target.method(payload)" and contain a '('. The
                // name before the first '(' must end in "." + method, and the payload runs from
                // after that '(' up to the last character. For example, "X.OnOpenKeyboard(300)"
                // gives "300".
                int open = line.indexOf('(');
                if (line.substring(0, open).endsWith("." + method)) {
                    found.add(line.substring(open + 1, line.length() - 1));
                }
            }
        }
        return found;
    }

    /** A device with the Play Store installed: its in-app billing service is the stand-in. */
    public static InAppBillingService installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // The service and its bind filter must both be registered, or the billing client's intent
        // resolves to nothing.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind));
        InAppBillingService service = new InAppBillingService(app);
        // Bind intents with this action, package and component connect to the returned service
        // object. The test keeps that object so it can add SKUs and purchases to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage(store.getPackageName()).setComponent(store), store, service);
        return service;
    }

    public static void reset() throws Exception {
        // Every singleton and cached value the game touches is nulled, so the next startGame
        // rebuilds them from the new application.
        UnityPlayer.sMessages.clear();
        setStatic(GameActivity.class, "instance", null);
        setStatic(DisplayModeHelper.class, "sTargetActivity", null);
        setStatic(DisplayModeHelper.class, "sCutoutDetector", null);
        LaunchWayHelper.clear();
        LaunchWayHelper.ResetDeepLinkURL();
        setStatic(PushHelper.class, "instance", null);
        setStatic(PushHelper.class, "sIsGrantedPushPermissions", false);
        setStatic(PushHelper.class, "sIsAlreadyDenied", false);
        // The work database is closed before the WorkManager instances are dropped; nulling the
        // instances first would leave it open.
        WorkManagerTestInitHelper.closeWorkDatabase();
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        // Clearing the AppInitializer instance lets the start-up provider run its initializers
        // again in the next test.
        setStatic(androidx.startup.AppInitializer.class, "sInstance", null);
        setStatic(com.ld.sdk.cache.UserInfoCache.class, "instance", null);
        setStatic(com.ld.sdk.cache.UserInfoCache.class, "shareFile", null);
        // userAccount is an instance field on the manager's singleton, so it is cleared on
        // getInstance() rather than through setStatic.
        Field account = com.ld.sdk.core.UserAccountMgr.class.getDeclaredField("userAccount");
        account.setAccessible(true);
        account.set(com.ld.sdk.core.UserAccountMgr.getInstance(), null);
        setStatic(com.obsatix.appLifecycle.AppLifecycleHelper.class, "sInstance", null);
        setStatic(org.OpenUDID.OpenUDID_manager.class, "sOpenUDID", null);
        // The uid is set to "" rather than null, since an empty uid is what the start-up test
        // expects to see replaced.
        setStatic(org.obsatix.utils.DeveiceUtil.class, "sOpenUid", "");
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones. The field
        // must be static because null is passed as the receiver.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
