/*
 * Tests NoticeDialog and NoticeAdapter against a local HTTP server that returns the same PNG bytes
 * for every path, so images inside notices can load. The show helper opens a dialog whose listener
 * appends each acted-on notice to got, then idles the main looper. The await helper polls a
 * condition while idling the looper, because image loads finish asynchronously. Tests cover image
 * notices, the image window's layout, rich text content with a link, and the adapter's row states
 * for read, unread and expanded notices.
 */
package com.ld.sdk.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ld.sdk.core.bean.MsgType;
import com.ld.sdk.core.bean.NoticeBean;
import com.ld.sdk.ui.adapter.NoticeAdapter;
import com.ld.sdk.ui.notice.NoticeDialog;
import com.obsatix.notifylib.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * These bytes are served for every request, whatever the path.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    final List<NoticeBean> got = new ArrayList<>();
    HttpServer server;
    String url;
    Activity act;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, PNG.length);
            ex.getResponseBody().write(PNG);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 250 times at 20 ms each, about five seconds, idling the main looper between
     * checks so posted image results land. The final assertion fails the test if the condition
     * never holds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    NoticeDialog show(NoticeBean n) {
        NoticeDialog d = new NoticeDialog(act, n, got::add);
        d.show();
        shadowOf(getMainLooper()).idle();
        return d;
    }

    static NoticeBean notice(String title, String content, int type, String img, int linkType, boolean read) {
        // The link is built from the title, so notice "A" opens a link ending in "/A", as the last
        // check in noticeList expects.
        return new NoticeBean(title, content, type, img, null, "2024-05-01", linkType, "http://127.0.0.1/" + title, read, false);
    }

    @Test
    public void imageNotice() throws Exception {
        NoticeBean n = notice("I", null, MsgType.IMAGE.value, url, 0, false);
        NoticeDialog d = show(n);
        ImageView iv = d.findViewById(R.id.iv_msg);
        await(() -> iv.getDrawable() != null);
        // The close button dismisses the dialog without reporting the notice.
        d.findViewById(R.id.iv_msg_close).performClick();
        assertFalse(d.isShowing());
        d = show(n);
        // Tapping the image dismisses the dialog and reports the notice. Only this tap shows up in
        // got.
        d.findViewById(R.id.iv_msg).performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(n), got);
        act.finish();
        // Once the activity is finishing, show does not display the dialog.
        assertFalse(show(n).isShowing());
    }

    @Test
    public void imageNoticeWindowFillsTheScreenUndimmed() {
        WindowManager.LayoutParams lp = show(notice("I", null, MsgType.IMAGE.value, url, 0, false)).getWindow().getAttributes();
        // -1 is MATCH_PARENT for both width and height, and the dim amount is 0.
        assertEquals("-1 -1 0.0", lp.width + " " + lp.height + " " + lp.dimAmount);
    }

    @Test
    public void textNotice() throws Exception {
        // The content mixes bold markup, an inline image from the test server and a link tag.
        NoticeBean n = notice("T", "<b>Hi</b><img src=\"" + url + "\"><ldlink>go</ldlink>", 0, null, 0, false);
        NoticeDialog d = show(n);
        assertEquals("T", ((TextView) d.findViewById(R.id.tv_msg_title)).getText().toString());
        assertEquals("2024-05-01", ((TextView) d.findViewById(R.id.tv_msg_time)).getText().toString());
        TextView tv = d.findViewById(R.id.tv_msg_content);
        Spanned s = (Spanned) tv.getText();
        // The image becomes the object replacement character U+FFFC, so the text is "Hi", one
        // object, then "go".
        assertEquals("Hi\uFFFCgo", s.toString());
        assertEquals(1, s.getSpans(0, 9, StyleSpan.class).length);
        Drawable img = s.getSpans(0, 9, ImageSpan.class)[0].getDrawable();
        // The span's drawable gains non-empty bounds once the image has been fetched.
        await(() -> !img.getBounds().isEmpty());
        ((Spanned) tv.getText()).getSpans(0, 9, ClickableSpan.class)[0].onClick(tv);
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(n), got);
    }

    static int color(Drawable d) {
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }

    // title, background, title colour, arrow, hot and content visibility of a fresh row
    static String row(NoticeAdapter ad, int i) {
        // Each call builds a new row with no recycled view, so the state it shows must come from
        // the adapter itself. Colours print as ARGB hex.
        View r = ad.getView(i, null, null);
        TextView title = r.findViewById(R.id.tv_msg_title);
        return title.getText() + " " + Integer.toHexString(color(r.findViewById(R.id.ll_msg).getBackground()))
                + " " + Integer.toHexString(title.getCurrentTextColor())
                + " " + Integer.toHexString(color(((ImageView) r.findViewById(R.id.iv_msg_unfold)).getDrawable()))
                + " " + r.findViewById(R.id.iv_msg_hot).getVisibility() + " " + r.findViewById(R.id.tv_msg_content).getVisibility();
    }

    static void tap(NoticeAdapter ad, int i) {
        ad.getView(i, null, null).findViewById(R.id.ll_msg_title).performClick();
    }

    static void openLink(NoticeAdapter ad, int i) {
        TextView tv = ad.getView(i, null, null).findViewById(R.id.tv_msg_content);
        ((Spanned) tv.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(tv);
    }

    @Test
    public void noticeList() {
        NoticeBean a = notice("A", "<ldlink>open</ldlink>", 0, null, 1, false);
        NoticeAdapter ad = new NoticeAdapter(act, MsgType.TEXT);
        List<Object> heard = new ArrayList<>();
        ad.setActionListener((type, n) -> heard.add(type + " " + n.getTitle()));
        ad.setNotices(Arrays.asList(a, notice("B", "<ldlink>none</ldlink>", 0, null, 0, true)));
        // Unread A has a white background, a dark title, a green arrow, a visible hot icon and
        // hidden content. Read B is grey, with a lighter title and arrow and no hot icon.
        assertEquals("A ffffffff e5000000 ff43a047 0 8", row(ad, 0));
        assertEquals("B ffeeeeee 99000000 ffcfcfcf 8 8", row(ad, 1));
        tap(ad, 0);
        // Tapping A shows its content, switches it to the read colours and changes the arrow's
        // colour.
        assertEquals("A ffeeeeee 99000000 ff9e9e9e 8 0", row(ad, 0));
        tap(ad, 1);
        // Opening B collapses A, so only one row is expanded at a time.
        assertEquals("A ffeeeeee 99000000 ffcfcfcf 8 8", row(ad, 0));
        assertEquals("B ffeeeeee 99000000 ff9e9e9e 8 0", row(ad, 1));
        tap(ad, 1);
        // A second tap on B collapses it again.
        assertEquals("B ffeeeeee 99000000 ffcfcfcf 8 8", row(ad, 1));
        tap(ad, 0);
        // Across the four taps, the listener heard a single event, type TEXT for notice A.
        assertEquals(Arrays.asList("TEXT A"), heard);
        openLink(ad, 1);
        // B has link type 0, so its link starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
        openLink(ad, 0);
        // A has link type 1, so its link opens an activity that views the notice's link.
        assertEquals("http://127.0.0.1/A", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
