/*
 * Robolectric tests of the local notifications GameActivity schedules through its static calls,
 * and of the notification permission flow around them. Each push is expected to enqueue one
 * WorkManager job tagged with the notification id. pending finds that job by its tag so its
 * initial delay can be checked, runDue lets the test driver run it at once, and take reads the
 * notifications then shown and clears them. start runs before every test, and the permission tests
 * call it again to play a process restart between two game launches. take is static because
 * RemotePushTest uses it too.
 */
package org.obsatix.notifies;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.obsatix.notifylib.GameActivity;
import com.obsatix.notifylib.LaunchActivity;
import com.obsatix.notifylib.R;
import com.obsatix.notifylib.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Also plays a process restart: statics go, preferences stay. */
    @Before
    public void start() throws Exception {
        TestHost.reset();
        // else GameActivity's own phone-state request is pending, and Android answers a second one empty
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Gives the application a test WorkManager, which pending and runDue rely on; its test
        // driver is what lets a delayed job run on demand.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    /**
     * Static, and it reads the application itself rather than the field, so the static take can
     * use it from another test class.
     */
    static NotificationManager nm() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** "title/text;" per shown notification, then clears them. */
    public static String take() {
        StringBuilder s = new StringBuilder();
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            s.append(n.extras.get(Notification.EXTRA_TITLE)).append('/').append(n.extras.get(Notification.EXTRA_TEXT)).append(';');
        }
        nm().cancelAll();
        return s.toString();
    }

    /**
     * Jobs already run or cancelled under the same tag are passed over, which is how a re-armed
     * repeat is told apart from the one that fired. A second enqueued job fails at assertNull, so
     * every lookup also checks that nothing was scheduled twice; null means no job waits.
     */
    WorkInfo pending(String tag) throws Exception {
        WorkInfo found = null;
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(tag).get()) {
            if (w.getState() == WorkInfo.State.ENQUEUED) {
                assertNull(found);
                found = w;
            }
        }
        return found;
    }

    void runDue(WorkInfo w) {
        // The test WorkManager runs the job as soon as its delay counts as met, and the tests read
        // the notification right after this returns.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(w.getId());
    }

    static void push(int id) {
        // Delay 60 is expected as a 60 000 ms job delay (60 × 1000), so the delay argument counts
        // seconds.
        GameActivity.PushNotification(id, 60, "T", "B", "default");
    }

    @Test
    public void pushShowsAfterDelayAndTapLaunchesGame() throws Exception {
        TestHost.startGame();
        GameActivity.PushNotification(5, 60, "Title", "Body", "default");
        WorkInfo w = pending("5");
        assertEquals(60_000, w.getInitialDelayMillis());
        // Nothing is shown while the job still waits.
        assertEquals("", take());
        runDue(w);
        // Taken before take, which cancels every notification.
        Notification n = shadowOf(nm()).getAllNotifications().get(0);
        assertEquals("Title/Body;", take());
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        // The intent the tap fires opens LaunchActivity and carries the id as the string "5".
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("5", tap.getStringExtra("com.hts.ams.notificationCodeKey"));
        // Launching the game with that intent is expected to mark the start as coming from
        // notification 5.
        TestHost.startGame(tap);
        assertTrue(GameActivity.IsStartupFromNotification());
        assertEquals(5, GameActivity.GetLanuchNoticeId());
    }

    @Test
    public void missingTitleFallsBackToAppName() throws Exception {
        TestHost.startGame();
        // A null title is expected to show as "Game", with the body still shown.
        GameActivity.PushNotification(8, 60, null, "B", "default");
        runDue(pending("8"));
        assertEquals("Game/B;", take());
    }

    @Test
    public void repeatRearmsUntilCancelled() throws Exception {
        TestHost.startGame();
        // First delay 10, interval 3600: the first job waits 10 000 ms, and once it fires a new
        // job with a new id waits 3 600 000 ms.
        GameActivity.RepeatNotification(6, 10, "T", "B", "default", 3600);
        // A second id, to check that cancelling 6 leaves 7 scheduled until everything is
        // cancelled.
        push(7);
        WorkInfo first = pending("6");
        assertEquals(10_000, first.getInitialDelayMillis());
        runDue(first);
        assertEquals("T/B;", take());
        WorkInfo next = pending("6");
        assertNotEquals(first.getId(), next.getId());
        assertEquals(3_600_000, next.getInitialDelayMillis());
        GameActivity.CancelNotification(6);
        assertNull(pending("6"));
        assertEquals(60_000, pending("7").getInitialDelayMillis());
        GameActivity.CancelAllNotification();
        assertNull(pending("7"));
    }

    @Test
    public void denialIsRememberedAcrossRestart() throws Exception {
        // With notifications off, the first push is expected to ask for POST_NOTIFICATIONS under
        // PushHelper's request code instead of enqueuing anything.
        shadowOf(nm()).setNotificationsEnabled(false);
        GameActivity game = TestHost.startGame().get();
        push(1);
        PermissionsRequest ask = shadowOf(game).getLastRequestedPermission();
        assertEquals(PushHelper.REQUEST_CODE_ASK_PERMISSIONS, ask.requestCode);
        assertEquals(POST_NOTIFICATIONS, ask.requestedPermissions[0]);
        assertNull(pending("1"));
        // After the denial, assertSame shows that the next push made no new request, and it
        // schedules nothing.
        game.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        push(2);
        assertSame(ask, shadowOf(game).getLastRequestedPermission());
        assertNull(pending("2"));

        // Even with a rationale to show, the denial remembered over the restart keeps the game
        // from asking and from scheduling.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        start();
        game = TestHost.startGame().get();
        push(3);
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertNull(pending("3"));

        // the user turns notifications on in the system settings
        shadowOf(nm()).setNotificationsEnabled(true);
        // Once notifications are on, the push schedules in spite of the earlier denial.
        push(4);
        assertEquals(60_000, pending("4").getInitialDelayMillis());
    }

    @Test
    public void loggedRequestIsNotRepeatedUnlessRationaleThenGrantSchedules() throws Exception {
        shadowOf(nm()).setNotificationsEnabled(false);
        TestHost.startGame();
        // The request this push makes is never answered before the restart.
        push(1);
        start();
        GameActivity game = TestHost.startGame().get();
        push(2);
        // That unanswered request alone keeps the game from asking again after the restart.
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertNull(pending("2"));

        // With a rationale to show, the same state leads to a new request, unlike a remembered
        // denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        start();
        game = TestHost.startGame().get();
        push(3);
        PermissionsRequest ask = shadowOf(game).getLastRequestedPermission();
        assertEquals(PushHelper.REQUEST_CODE_ASK_PERMISSIONS, ask.requestCode);
        assertNull(pending("3"));
        // The grant alone is enough for the next push to schedule, although the manager still
        // reports notifications off.
        game.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        push(4);
        assertEquals(60_000, pending("4").getInitialDelayMillis());
    }
}
