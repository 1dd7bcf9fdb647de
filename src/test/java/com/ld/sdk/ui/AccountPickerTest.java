/*
 * Drives MultiAccountDialog on a Robolectric activity, with two accounts written straight into the
 * share file before the dialog is built. The login callback cb records a success as "uid/token"
 * and an error as its message in out. The dialog's click listener stores each clicked view's tag
 * in tags. Tests cover row rendering, logging in by tapping a row, the expired-token prompt, the
 * empty-token error, deletion through the row's "more" popup, avatar loading while rows are
 * reused, and closing.
 */
package com.ld.sdk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ld.sdk.cache.UserInfoCache;
import com.ld.sdk.core.UserAccountMgr;
import com.ld.sdk.core.bean.PublicUserInfo;
import com.ld.sdk.core.login.LoginManager;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.ui.login.MultiAccountDialog;
import com.ld.sdk.util.FileUtils;
import com.ld.sdk.util.LDUtil;
import com.obsatix.notifylib.R;
import com.obsatix.notifylib.TestHost;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountPickerTest {
    /**
     * This is the error text cb receives when a login is tried while the token is marked expired.
     */
    static final String EXPIRED = "com.ld.sdk.internal.LDException: token expired";
    final List<String> out = new ArrayList<>();
    final List<Object> tags = new ArrayList<>();
    final LDLoginCallback cb = new LDLoginCallback() {
        public void onLogout() {
        }

        public void onSuccess(String uid, String token) {
            out.add(uid + "/" + token);
        }

        public void onError(String msg) {
            out.add(msg);
        }
    };
    Activity act;
    MultiAccountDialog dialog;
    ListView list;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // The callback is registered for every test. The expired-token test registers it again
        // before each further login attempt.
        UserAccountMgr.getInstance().setLoginCallback(cb);
        LoginManager.setTokenExpired(false);
        // The file is written before the dialog exists, so the dialog lists exactly these two
        // users.
        FileUtils.writeString(UserInfoCache.getShareFile(), LDUtil.toJson(Arrays.asList(
                user("1", "Ann", "ann@x.org"), user("2", "Bob", null))), StandardCharsets.UTF_8);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new MultiAccountDialog(act, v -> tags.add(v.getTag()));
        // The dialog fills its list on the main looper, so the list is only found after idling.
        shadowOf(getMainLooper()).idle();
        list = act.findViewById(R.id.list_account);
    }

    static PublicUserInfo user(String id, String nick, String email) {
        PublicUserInfo u = new PublicUserInfo();
        u.ldUserId = id;
        u.ldUserToken = "t" + id;
        u.nickName = nick;
        u.email = email;
        return u;
    }

    // nickname, second line, status visibility (bold is not observable: legacy ShadowPaint drops it)
    String row(int i) {
        // Visibility prints as 0 for VISIBLE and 8 for GONE.
        View r = list.getChildAt(i);
        return ((TextView) r.findViewById(R.id.tv_nickname)).getText() + " "
                + ((TextView) r.findViewById(R.id.tv_email)).getText() + " " + r.findViewById(R.id.tv_status).getVisibility();
    }

    @Test
    public void listsAccountsAndTapLogsIn() {
        assertEquals("Continue to Game with one of your accounts",
                ((TextView) act.findViewById(R.id.tv_multi_account_desc)).getText().toString());
        assertEquals("Ann ann@x.org 0", row(0));
        // User 2 has no email, so its second line repeats the nickname and its status view is
        // gone. User 1's status view is visible.
        assertEquals("Bob Bob 8", row(1));
        // Tapping row 1 dismisses the dialog, logs in as "2/t2" and finishes the activity.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals(Arrays.asList("2/t2"), out);
        assertTrue(act.isFinishing());
    }

    @Test
    public void expiredTokenDialogAndOtherError() {
        LoginManager.setTokenExpired(true);
        List<Boolean> picked = new ArrayList<>();
        // With the token expired, loginWithAccount raises an alert instead of logging in.
        dialog.loginWithAccount(user("1", "Ann", null), picked::add);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.ld_multi_login_expired_desc), shadowOf(d).getMessage());
        // The positive button passes true to the consumer, sends the dialog's listener a view
        // tagged 11, and reports the expired error.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[true] [11] [" + EXPIRED + "]", picked + " " + tags + " " + out);
        UserAccountMgr.getInstance().setLoginCallback(cb);
        dialog.loginWithAccount(user("1", "Ann", null), picked::add);
        // The negative button passes false and adds no tag, but cb again receives the expired
        // error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[true, false] [11] [" + EXPIRED + ", " + EXPIRED + "]", picked + " " + tags + " " + out);
        LoginManager.setTokenExpired(false);
        UserAccountMgr.getInstance().setLoginCallback(cb);
        PublicUserInfo noToken = user("3", "Cy", null);
        noToken.ldUserToken = "";
        // An empty token fails at once with "uid and token required". No prompt appears and the
        // consumer is never called.
        dialog.loginWithAccount(noToken, picked::add);
        assertEquals("com.ld.sdk.internal.LDException: uid and token required", out.get(2));
        assertEquals(2, picked.size());
    }

    // adapter's uids | cached uids, after answering the popup of row 0's "more" with button
    String more(int button) {
        // Opens row 0's "more" popup and presses the given button inside it.
        list.getChildAt(0).findViewById(R.id.ll_more).performClick();
        shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            s.append(((PublicUserInfo) list.getItemAtPosition(i)).ldUserId);
        }
        s.append('|');
        for (PublicUserInfo u : UserInfoCache.getInstance().loadUsers()) {
            s.append(u.ldUserId);
        }
        return s.toString();
    }

    @Test
    public void moreDeletesOnlyOnConfirm() {
        // Button2 leaves both users in place. Button1 removes user 1 from both the adapter and the
        // cache.
        assertEquals("12|12", more(android.R.id.button2));
        assertEquals("2|2", more(android.R.id.button1));
    }

    int avatar(int i) {
        Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.iv_avatar)).getDrawable();
        return d == null ? 0 : ((BitmapDrawable) d).getBitmap().getWidth();
    }

    // avatar widths: A 2, B 3 (the URL path's length); every load is answered only after A is deleted
    @Test
    public void deletingReusesRowsWithTheirOwnAvatars() throws Exception {
        CompletableFuture<Object> deleted = new CompletableFuture<>();
        // Counts requests still being handled, so the test can wait until every avatar response
        // has been written.
        AtomicInteger open = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request blocks until the deletion, so a cached pool keeps blocked handlers from
        // holding up one another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            open.incrementAndGet();
            // No avatar is answered until row 0 has been deleted, so every load is still pending
            // when the rows shift.
            deleted.join();
            ex.sendResponseHeaders(200, 0);
            // The image width equals the request path's length: "/a" gives 2 and "/bb" gives 3.
            ImageIO.write(new BufferedImage(ex.getRequestURI().getPath().length(), 1, BufferedImage.TYPE_INT_RGB), "png", ex.getResponseBody());
            ex.close();
            open.decrementAndGet();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PublicUserInfo a = user("1", "Ann", null), b = user("2", "Bob", null);
        a.headPortraitUrl = base + "a";
        b.headPortraitUrl = base + "bb";
        FileUtils.writeString(UserInfoCache.getShareFile(), LDUtil.toJson(Arrays.asList(a, b, user("3", "Cy", null))), StandardCharsets.UTF_8);
        new MultiAccountDialog(act, null);
        shadowOf(getMainLooper()).idle();
        list = act.findViewById(R.id.list_account);
        // Deleting user 1 moves user 2 into row 0 and user 3 into row 1.
        assertEquals("23|23", more(android.R.id.button1));
        shadowOf(getMainLooper()).idle();
        deleted.complete(null);
        NoticeTest.await(() -> open.get() == 0 && avatar(0) > 0);
        // An extra pause and idle give any late load the chance to land before the check.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        server.stop(0);
        // Row 0 shows user 2's width 3, never user 1's width 2. Row 1 has no portrait URL, so it
        // shows no image (0).
        assertEquals("3 0", avatar(0) + " " + avatar(1));
    }

    @Test
    public void closeCancels() {
        act.findViewById(R.id.iv_close).performClick();
        // Closing reports "ld login cancel" as an error and finishes the activity.
        assertEquals(Arrays.asList("ld login cancel"), out);
        assertTrue(act.isFinishing());
    }
}
