/*
 * Tests LeiDianPay against LDSdkManager, whose account, product list and paid charge are set by
 * each test before the call it checks. Every call is expected to send one OnNativeMessage to
 * Unity, which take() parses and drains. That is why each check calls one() right after the call
 * that caused the message. take() and one() are also used by GooglePayTest.
 */
package com.renbetor.vframework.vpay.leidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ld.sdk.LDSdkManager;
import com.ld.sdk.core.bean.LDProductInfo;
import com.obsatix.notifylib.GameActivity;
import com.obsatix.notifylib.TestHost;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeiDianPayTest {
    /**
     * A purchase request carrying the fields LeiDianPay reads, including productName. Renaming
     * that key makes the purchase fail.
     */
    static final String ORDER = "{\"SkuId\":\"s\",\"ProductId\":\"p\",\"ObfuscatedProfileId\":\"pr\",\"ObfuscatedAccountId\":\"ac\","
            + "\"currencyType\":\"CNY\",\"commodityPrice\":600,\"productName\":\"Gems\"}";
    GameActivity a;

    /** The messages that reached Unity since the last call. */
    public static List<JSONObject> take() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        synchronized (UnityPlayer.sMessages) {
            for (String m : TestHost.messages("OnNativeMessage")) sent.add(new JSONObject(m));
            // The whole list is cleared, including messages to other Unity methods, so the next
            // call sees only new ones.
            UnityPlayer.sMessages.clear();
        }
        return sent;
    }

    /** Exactly one message since the last call, with this name. */
    public static JSONObject one(String name) throws Exception {
        List<JSONObject> sent = take();
        assertEquals(sent.toString(), 1, sent.size());
        assertEquals(name, sent.get(0).getString("name"));
        return sent.get(0);
    }

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // No account, products or paid charge: each test turns on only what it needs.
        LDSdkManager.setAccount(null, null);
        LDSdkManager.setProducts(null);
        LDSdkManager.setPaidCharge(null);
        TestHost.setStatic(LeiDianPay.class, "mLdGamePayInfo", null);
        TestHost.startGame();
        a = GameActivity.getInstance();
    }

    @Test
    public void initSilentLoginAndReport() throws Exception {
        // Init reports success even without an account. Reporting the login then fails with -1005
        // until an account exists and init runs again.
        LeiDianPay.initSDK(a, true);
        one("OnInitialized");
        LeiDianPay.ReportAccountLogin("{\"roleId\":\"r\"}");
        assertEquals(-1005, one("OnReportAccountLoginFailed").getInt("arg1"));
        LDSdkManager.setAccount("u1", "t1");
        LeiDianPay.initSDK(a, true);
        one("OnInitialized");
        LeiDianPay.ReportAccountLogin("{\"roleId\":\"r\"}");
        one("OnReportAccountLoginSucceed");
    }

    @Test
    public void retrieveProducts() throws Exception {
        LeiDianPay.initSDK(a, false);
        // Discards the init message so one() sees only the products reply.
        take();
        LeiDianPay.RetrieveProducts("{}");
        assertEquals("[]", one("OnProductsRetrieved").getString("text"));
        // The arguments appear as SkuId "x.gems", ProductId "p", productName "Gems", DisplayPrice
        // "6.00", CurrencyCode "CNY" and PriceMicros 600, with 600 passed through unscaled.
        LDSdkManager.setProducts(Collections.singletonList(new LDProductInfo("x.gems", "p", "Gems", "6.00", "CNY", 600)));
        LeiDianPay.RetrieveProducts("{}");
        JSONArray list = new JSONArray(one("OnProductsRetrieved").getString("text"));
        assertEquals(1, list.length());
        JSONObject p = list.getJSONObject(0);
        assertEquals("x.gems", p.getString("SkuId"));
        assertEquals("p", p.getString("ProductId"));
        assertEquals("Gems", p.getString("productName"));
        assertEquals("6.00", p.getString("DisplayPrice"));
        assertEquals("CNY", p.getString("CurrencyCode"));
        assertEquals(600, p.getLong("PriceMicros"));
        // Malformed request JSON sends nothing.
        LeiDianPay.RetrieveProducts("{bad");
        assertTrue(take().isEmpty());
    }

    @Test
    public void purchaseLogsInThenRetriesOnce() throws Exception {
        LeiDianPay.initSDK(a, false);
        take();
        LeiDianPay.Purchase(ORDER);
        // With no account the purchase fails with -1003 and an ErrorMessage.
        JSONObject failed = new JSONObject(one("OnPurchaseFailed").getString("text"));
        assertEquals(-1003, failed.getInt("ErrorCode"));
        assertTrue(failed.has("ErrorMessage"));
        LDSdkManager.setAccount("u1", "t1");
        LDSdkManager.setPaidCharge("o1");
        LeiDianPay.Purchase(ORDER);
        // The success text joins the user id and order id with no separator between them.
        assertEquals("UserId: u1orderId: o1", one("OnPurchaseSucceeded").getString("text"));
        LDSdkManager.setPaidCharge(null);
        LeiDianPay.Purchase(ORDER);
        // With an account but no paid charge, the failure carries only ErrorCode -1004.
        assertEquals("{\"ErrorCode\":-1004}", one("OnPurchaseFailed").getString("text"));
        // Without productName the purchase fails with -1003 even though an account is set.
        LeiDianPay.Purchase(ORDER.replace("productName", "name"));
        assertEquals(-1003, new JSONObject(one("OnPurchaseFailed").getString("text")).getInt("ErrorCode"));
    }

    @Test
    public void openUrlInMarket() throws Exception {
        LeiDianPay.initSDK(a, false);
        // Drops the intents recorded during game start-up, so only OpenUrlInMarket's starts are
        // checked.
        shadowOf(a).clearNextStartedActivities();
        LeiDianPay.OpenUrlInMarket(null);
        LeiDianPay.OpenUrlInMarket("");
        LeiDianPay.OpenUrlInMarket("market://details?id=x");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
        // A null or empty URL starts nothing, so exactly one VIEW intent is recorded.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
