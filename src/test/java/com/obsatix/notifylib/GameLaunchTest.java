/*
 * Robolectric tests that drive the game's start-up path. LaunchActivity takes the launcher intent,
 * which may carry a notification code or a deep link, and starts GameActivity. GameActivity then
 * reports screen, battery, configuration, keyboard and inset changes to Unity, and the tests read
 * those messages back through TestHost. Other tests check the privacy dialog's agreement flag, the
 * order in which SDK lifecycle calls are forwarded, the clipboard, and the bridge and time
 * helpers. Every test starts from TestHost.reset, so static fields left behind by an earlier
 * test's activities cannot change its result.
 */
package com.obsatix.notifylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.obsatix.appLifecycle.AppLifecycleHelper;
import com.obsatix.displaymode.DisplayModeHelper;
import com.obsatix.keyboard.Clipboard;
import com.obsatix.sdk.ISdkLoader;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsatix.utils.DeveiceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    /**
     * Extra key that carries the notification id. The tests put it in as a string and expect
     * GameActivity to report it as an int, or -1 when it does not parse.
     */
    static final String CODE = "com.hts.ams.notificationCodeKey";

    @Before
    public void setUp() throws Exception {
        // Static fields of the game classes outlive each test, so they are cleared before each one
        // rather than after.
        TestHost.reset();
    }

    /**
     * An explicit intent for LaunchActivity. Callers add the extras, action or data that pick the
     * launch path.
     */
    static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
    }

    @Test
    public void notificationLaunchStartsGameUntilFirstPause() {
        // An HG_Notice extra, even an empty one, together with CODE "7" is a notification launch.
        // LaunchActivity is expected to start GameActivity, finish itself and show no dialog.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                launcher().putExtra("HG_Notice", "").putExtra(CODE, "7")).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // GameActivity is built from the intent LaunchActivity actually started, so the notice
        // extras reach it only if LaunchActivity copied them across.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
        assertTrue(GameActivity.IsStartupFromNotification());
        assertEquals(7, GameActivity.GetLanuchNoticeId());
        // The first pause clears both the flag and the id, with the id going back to -1, so later
        // resumes are not treated as notification launches.
        game.pause();
        assertFalse(GameActivity.IsStartupFromNotification());
        assertEquals(-1, GameActivity.GetLanuchNoticeId());

        // Only create() runs here, so the flag is set in onCreate from the CODE key alone. An
        // empty id or a non-numeric one such as "x" still sets the flag but leaves the id at -1.
        for (String id : new String[] {"", "x"}) {
            Robolectric.buildActivity(LaunchActivity.class, launcher().putExtra(CODE, id)).create();
            assertTrue(GameActivity.IsStartupFromNotification());
            assertEquals(-1, GameActivity.GetLanuchNoticeId());
        }
    }

    @Test
    public void deepLinkIsKeptAsJsonUntilReset() throws Exception {
        // A VIEW intent with a data URI is the deep-link path. The link is kept as JSON that is
        // split into the URI's parts. Here scheme "lost2", host "open", path "/shop/item" and
        // query "id=3", with the query stored without its '?'.
        TestHost.startGame(launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse("lost2://open/shop/item?id=3")));
        JSONObject link = new JSONObject(LaunchWayHelper.GetDeepLinkURL());
        assertEquals("lost2://open/shop/item?id=3", link.getString("fullURL"));
        assertEquals("lost2", link.getString("scheme"));
        assertEquals("open", link.getString("host"));
        assertEquals("/shop/item", link.getString("path"));
        assertEquals("id=3", link.getString("query"));
        // After a reset the getter returns an empty string, not null, so callers can test for "".
        LaunchWayHelper.ResetDeepLinkURL();
        assertEquals("", LaunchWayHelper.GetDeepLinkURL());
    }

    @Test
    public void privacyDialogRecordsOnlyAnAgreement() {
        // A plain Activity hosts the dialog, so nothing in GameActivity's start-up can record the
        // agreement.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the lambda can count dismissals.
        int[] dismissed = {0};
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.setOnDismissListener(d -> dismissed[0]++);
        dialog.show();
        dialog.dismiss();
        // Dialog delivers its dismiss listener through a main-looper message, so the looper must
        // run before the count can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed[0]);
        // Dismissing the dialog without agreeing still fires the listener but must not record an
        // agreement.
        assertFalse(PrivacyDialog.hasShowPrivacyDialog(activity));
        dialog.show();
        // The agree button must both dismiss the dialog (count 2) and record the agreement. The
        // check then reads the flag through the application context rather than the activity.
        dialog.findViewById(R.id.privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, dismissed[0]);
        assertTrue(PrivacyDialog.hasShowPrivacyDialog(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void gameStartWiresEveryPart() throws Exception {
        List<String> steps = new ArrayList<>();
        // The loader is registered before the game starts, so initSdk and the first start and
        // resume are recorded.
        AppLifecycleHelper.getInstance().register(new Loader(steps));
        ActivityController<GameActivity> game = TestHost.startGame();
        GameActivity activity = game.get();

        // Start-up sends OnScreenDisplayChanged as JSON. With no cutout the safe insets are 0 and
        // the screen size equals the decor view's size.
        JSONObject display = new JSONObject(TestHost.messages("OnScreenDisplayChanged").get(0));
        View decor = activity.getWindow().getDecorView();
        assertEquals(0, display.getInt("safeTop"));
        assertEquals(0, display.getInt("safeBottom"));
        assertEquals(decor.getWidth(), display.getInt("screenW"));
        assertEquals(decor.getHeight(), display.getInt("screenH"));

        // The level is reported as a percentage of the scale: 84 of 200 gives 42. The idle is
        // needed because the broadcast reaches its receiver through the main looper.
        activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 84).putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[42]", TestHost.messages("OnBatteryLevelChanged").toString());

        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // reset sets the cached uid to "", so a non-empty value here shows start-up generated a
        // new one.
        assertFalse(DeveiceUtil.generalOpenUid().isEmpty());

        assertTrue(activity.isAppInForeground());
        game.pause().stop();
        assertFalse(activity.isAppInForeground());
        game.restart().resume();
        // Both results reach the loader even though it returns true for code 5, so that return
        // value does not stop result 6 from being forwarded.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        activity.onActivityResult(6, Activity.RESULT_OK, null);
        game.pause().stop().destroy();
        // This list fixes the forwarding order: init comes before the first start, restart comes
        // before start, and activity results arrive between resume and pause.
        assertEquals("[init, start, resume, pause, stop, restart, start, resume, result5, result6, pause, stop, destroy]",
                steps.toString());
    }

    @Test
    public void configurationChangeReportsOnlyANewPixelSize() throws Exception {
        ActivityController<GameActivity> game = TestHost.startGame();
        // A copy of the current configuration with only keyboardHidden changed. The pixel size is
        // unchanged, so no OnConfigurationChanged message may be sent.
        Configuration same = new Configuration(game.get().getResources().getConfiguration());
        same.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
        game.configurationChange(same);
        assertTrue(TestHost.messages("OnConfigurationChanged").isEmpty());

        // The "+land" qualifier swaps to landscape. The reported w must be the new display width
        // and must exceed h.
        RuntimeEnvironment.setQualifiers("+land");
        game.configurationChange();
        JSONObject size = new JSONObject(TestHost.messages("OnConfigurationChanged").get(0));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, size.getInt("w"));
        assertTrue(size.getInt("w") > size.getInt("h"));
    }

    @Test
    public void resizeAcrossSmallestWidthKeepsTheActivity() throws Exception {
        ActivityController<GameActivity> game = TestHost.startGame();
        GameActivity activity = game.get();
        // The controller keeps the same instance only when the activity declares it handles these
        // changes itself. assertSame therefore checks that this holds for a size change that
        // crosses the smallest width.
        RuntimeEnvironment.setQualifiers("w480dp-h720dp");
        game.configurationChange();
        assertSame(activity, game.get());
        JSONObject size = new JSONObject(TestHost.messages("OnConfigurationChanged").get(0));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.getInt("w"));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, size.getInt("h"));
    }

    @Test
    public void keyboardOpensAndClosesWithTheVisibleFrame() {
        View root = TestHost.startGame().get().getWindow().getDecorView();
        // Layouts during start-up may already have sent keyboard messages. Clearing them leaves
        // only the ones this test causes.
        UnityPlayer.sMessages.clear();
        int full = root.getHeight();
        // The display is shrunk by a third, and the lost height is the keyboard height. For
        // example, with full = 900 the display becomes 600 and "[300]" is expected; full / 3 uses
        // integer division on both sides.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full - full / 3);
        // Nothing re-lays-out on its own in the test, so the global-layout listener is fired by
        // hand after each height change.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("[" + full / 3 + "]", TestHost.messages("OnOpenKeyboard").toString());
        // Restoring the full height must produce exactly one close message.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, TestHost.messages("OnCloseKeyboard").size());
    }

    @Test
    public void clipboardKeepsText() {
        TestHost.startGame();
        Clipboard.setText("abc");
        assertEquals("abc", Clipboard.getText());
    }

    @Test
    public void navigationBarAndSafeInsets() throws Exception {
        View decor = TestHost.startGame().get().getWindow().getDecorView();
        // The insets change is posted, so the looper must run before the root insets show the bar
        // as hidden.
        DisplayModeHelper.SetNavigationBarVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(decor.getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
        DisplayModeHelper.SetNavigationBarVisible(true);
        // A cutout whose safe insets are 40 px at the top and 20 px at the bottom.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 40, 0, 20), null, null, null, null)).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(decor.getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
        float height = decor.getHeight();
        // Each ratio is the inset divided by the decor height. With a height of 800, that is
        // 40/800 = 0.05 at the top and 20/800 = 0.025 at the bottom.
        assertEquals(40 / height, DisplayModeHelper.GetSafeInsetTopHeightRatio(), 1e-6);
        assertEquals(20 / height, DisplayModeHelper.GetSafeInsetBottomHeightRatio(), 1e-6);
    }

    @Test
    public void bridgeCallsAndTime() throws Exception {
        // Both bridge calls forward their JSON to Unity unchanged. nativeCall's payload goes to
        // OnResponseBindPlatform; the other goes to a Unity method with its own name.
        GameActivity.nativeCall("{\"a\":1}");
        GameActivity.OnCallThirdChannelSDKBlock("{\"b\":2}");
        assertEquals("[{\"a\":1}]", TestHost.messages("OnResponseBindPlatform").toString());
        assertEquals("[{\"b\":2}]", TestHost.messages("OnCallThirdChannelSDKBlock").toString());

        // The default zone is process-wide, so it is restored in finally even when an assertion
        // fails.
        TimeZone saved = TimeZone.getDefault();
        try {
            long now = System.currentTimeMillis();
            // now / 3600000 % 24 is the current UTC hour h, and local time is h + offset. For h =
            // 10, (48 - 10) % 24 - 9 = 5, giving 15. For h = 0 it gives -9, and 0 - 9 wraps to 15.
            int offset = (int) ((48 - now / 3600000 % 24) % 24) - 9; // a zone where it is 15:xx now
            // "%+03d" always writes a sign and two digits, giving for example "GMT+05:00" or
            // "GMT-09:00".
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            // The raw offset is in seconds: +5 hours is 18000.
            assertEquals(offset * 3600, GameActivity.GetTimeZoneRawOffset());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setLenient(false);
            // The system time is parsed in the zone just set. The 2000 ms tolerance covers the
            // dropped milliseconds and the time the call takes.
            assertEquals(now, format.parse(GameActivity.GetSystemTime()).getTime(), 2000);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * Appends one name per lifecycle callback to the list the test reads, and reports an activity
     * result as handled only for request code 5.
     */
    static class Loader implements ISdkLoader {
        final List<String> steps;

        Loader(List<String> steps) {
            this.steps = steps;
        }

        public void initSdk(Activity activity) { steps.add("init"); }
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            steps.add("result" + requestCode);
            return requestCode == 5;
        }
        public void onStart() { steps.add("start"); }
        public void onReStart() { steps.add("restart"); }
        public void onResume() { steps.add("resume"); }
        public void onPause() { steps.add("pause"); }
        public void onStop() { steps.add("stop"); }
        public void onDestroy() { steps.add("destroy"); }
        public void onNewIntent(Intent intent) { }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
    }
}
