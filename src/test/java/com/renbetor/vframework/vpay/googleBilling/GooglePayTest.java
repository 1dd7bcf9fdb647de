package com.renbetor.vframework.vpay.googleBilling;

import static com.renbetor.vframework.vpay.leidian.LeiDianPayTest.one;
import static com.renbetor.vframework.vpay.leidian.LeiDianPayTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obsatix.notifylib.GameActivity;
import com.obsatix.notifylib.TestHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    static final String A = "{\"SkuId\":\"a\",\"DisplayPrice\":\"$1\",\"CurrencyCode\":\"USD\",\"PriceMicros\":1000000}";
    static final String ORDER = "{\"SkuId\":\"a\",\"ObfuscatedAccountId\":\"ac\",\"ObfuscatedProfileId\":\"pr\"}";
    GameActivity a;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        BillingClient.resetTest();
        TestHost.setStatic(GooglePay.class, "sInitialized", false);
        TestHost.setStatic(GooglePay.class, "sActivity", null);
        TestHost.setStatic(GooglePay.class, "mGoogleBilling", null);
        TestHost.setStatic(GooglePay.class, "sPendingRetrieveNomalProducts", new ArrayList<String>());
        TestHost.setStatic(GooglePay.class, "sPendingRetrieveSubsProducts", new ArrayList<String>());
        TestHost.setStatic(BillingClientLifecycle.class, "sInstance", null);
        BillingClient.addTestSku(new SkuDetails("{\"productId\":\"a\",\"type\":\"inapp\",\"price\":\"$1\","
                + "\"price_amount_micros\":1000000,\"price_currency_code\":\"USD\"}"));
        TestHost.startGame();
        a = GameActivity.getInstance();
    }

    static Object pending(String name) throws Exception {
        Field f = GooglePay.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void retrieveQueuedBeforeInitThenAtOnce() throws Exception {
        BillingClient.addTestSku(new SkuDetails("{\"productId\":\"s\",\"type\":\"subs\",\"price\":\"$2\",\"price_amount_micros\":2,"
                + "\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\",\"introductoryPrice\":\"$0\","
                + "\"introductoryPricePeriod\":\"P1W\",\"introductoryPriceCycles\":1}"));
        GooglePay.RetrieveProducts("{\"Normals\":[{\"SkuId\":\"a\"},{\"SkuId\":\"b\"}],\"Subs\":[{\"SkuId\":\"s\"}]}");
        GooglePay.RetrieveProducts("{bad");
        assertTrue(take().isEmpty());
        GooglePay.initSDK(a, false);
        List<JSONObject> sent = take();
        assertEquals(3, sent.size());
        assertEquals("OnInitialized", sent.get(0).getString("name"));
        assertEquals("OnProductsRetrieved", sent.get(1).getString("name"));
        assertEquals("[" + A + "]", sent.get(1).getString("text"));
        assertEquals("[{\"SkuId\":\"s\",\"DisplayPrice\":\"$2\",\"CurrencyCode\":\"USD\",\"PriceMicros\":2,\"SubsPeriod\":\"P1M\","
                + "\"IntroductoryPrice\":\"$0\",\"IntroductoryPricePeriod\":\"P1W\",\"IntroductoryPriceCycles\":1}]",
                sent.get(2).getString("text"));
        assertEquals("[b]", pending("sPendingRetrieveNomalProducts").toString());
        assertEquals("[]", pending("sPendingRetrieveSubsProducts").toString());
        GooglePay.RetrieveProducts("{\"Normals\":[{\"SkuId\":\"a\"}],\"Subs\":[]}");
        assertEquals("[" + A + "]", one("OnProductsRetrieved").getString("text"));
        GooglePay.RetrieveProducts("{bad");
        assertTrue(take().isEmpty());
        GooglePay.OpenUrlInMarket("market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void purchaseThenLostOrderUntilFinished() throws Exception {
        GooglePay.initSDK(a, false);
        GooglePay.RetrieveProducts("{\"Normals\":[{\"SkuId\":\"a\"}],\"Subs\":[]}");
        take();
        GooglePay.Purchase(ORDER);
        JSONObject failed = new JSONObject(one("OnPurchaseFailed").getString("text"));
        assertEquals(1, failed.getInt("ErrorCode"));
        assertEquals("a", failed.getString("SkuId"));
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"o1\",\"productId\":\"a\",\"purchaseToken\":\"t1\"}", "sig"));
        GooglePay.Purchase(ORDER);
        String paid = one("OnPurchaseSucceeded").getString("text");
        assertEquals("o1", new JSONObject(paid).getString("OrderId"));
        GooglePay.QueryLosterOrder();
        assertEquals(paid, one("OnPurchaseSucceeded").getString("text"));
        GooglePay.FinishTransaction(paid);
        GooglePay.QueryLosterOrder();
        assertTrue(take().isEmpty());
    }

    @Test
    public void failures() throws Exception {
        TestHost.setStatic(GooglePay.class, "mGoogleBilling", BillingClientLifecycle.getInstance(a));
        GooglePay.Purchase(ORDER);
        assertTrue(take().isEmpty());
        BillingClient.setTestConnectionResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        GooglePay.initSDK(a, false);
        assertEquals(-1000, one("OnInitializeFailed").getInt("arg1"));
        GooglePay.RetrieveProducts("{\"Normals\":[{\"SkuId\":\"a\"}],\"Subs\":[]}");
        assertEquals(-1002, one("OnProductsRetrievedFailed").getInt("arg1"));
    }
}
