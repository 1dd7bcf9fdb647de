/*
 * Tests GooglePay against the Play Billing client bound to the InAppBillingService that TestHost
 * registers. Calls made before initSDK are queued and answered after set-up. Purchases pass
 * through the proxy activity, the store's purchase screen and its result. Finished purchases must
 * stop coming back from QueryLosterOrder. The client answers on its own threads, so each check
 * polls the main looper and the Unity message list until the expected messages arrive.
 */
package com.renbetor.vframework.vpay.googleBilling;

import static com.renbetor.vframework.vpay.leidian.LeiDianPayTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.InAppBillingService;
import com.ld.sdk.ui.NoticeTest;
import com.obsatix.notifylib.GameActivity;
import com.obsatix.notifylib.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** GooglePay over the real Play Billing client, bound to the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * The product JSON GooglePay is expected to send for SKU a. It is built from the store fields
     * price, price_currency_code and price_amount_micros.
     */
    static final String A = "{\"SkuId\":\"a\",\"DisplayPrice\":\"$1\",\"CurrencyCode\":\"USD\",\"PriceMicros\":1000000}";
    static final String B = "{\"SkuId\":\"b\",\"DisplayPrice\":\"$3\",\"CurrencyCode\":\"EUR\",\"PriceMicros\":3000000}";
    /**
     * A subscription's entry also carries its period and introductory-price fields.
     */
    static final String S = "{\"SkuId\":\"s\",\"DisplayPrice\":\"$2\",\"CurrencyCode\":\"USD\",\"PriceMicros\":2000000,"
            + "\"SubsPeriod\":\"P1M\",\"IntroductoryPrice\":\"$0\",\"IntroductoryPricePeriod\":\"P1W\",\"IntroductoryPriceCycles\":1}";
    /**
     * A product request with two normal SKUs and one subscription. They are answered as two
     * separate lists.
     */
    static final String PRODUCTS = "{\"Normals\":[{\"SkuId\":\"a\"},{\"SkuId\":\"b\"}],\"Subs\":[{\"SkuId\":\"s\"}]}";
    GameActivity a;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // GooglePay keeps its state in statics, including the pending request lists. Each test
        // gets fresh lists, so requests queued in an earlier test cannot be answered here.
        TestHost.setStatic(GooglePay.class, "sInitialized", false);
        TestHost.setStatic(GooglePay.class, "sActivity", null);
        TestHost.setStatic(GooglePay.class, "mGoogleBilling", null);
        TestHost.setStatic(GooglePay.class, "sPendingRetrieveNomalProducts", new ArrayList<String>());
        TestHost.setStatic(GooglePay.class, "sPendingRetrieveSubsProducts", new ArrayList<String>());
        TestHost.setStatic(BillingClientLifecycle.class, "sInstance", null);
        TestHost.startGame();
        a = GameActivity.getInstance();
    }

    /** What reaches Unity once the client's threads and the main looper have answered (5 s at most). */
    static List<JSONObject> await(int count) throws Exception {
        List<JSONObject> sent = new ArrayList<JSONObject>();
        // Each round runs main-looper work, drains the messages, then sleeps 10 ms to give the
        // billing threads time. It stops at count messages or after 5 s, so it can return fewer
        // than count, or more, since take() drains everything.
        for (long end = System.currentTimeMillis() + 5000; sent.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sent.addAll(take());
            Thread.sleep(10);
        }
        return sent;
    }

    static JSONObject one(String name) throws Exception {
        List<JSONObject> sent = await(1);
        // The message list is passed as the assertion text, so a failure shows what actually
        // arrived.
        assertEquals(sent.toString(), 1, sent.size());
        assertEquals(name, sent.get(0).getString("name"));
        return sent.get(0);
    }

    static HashSet<String> texts(List<JSONObject> sent) throws Exception {
        // A set, so the two product lists compare the same whichever order they arrive in.
        HashSet<String> texts = new HashSet<String>();
        for (JSONObject message : sent) texts.add(message.getString("text"));
        return texts;
    }

    /** How many calls of the code the store has answered. */
    static int answered(int code) {
        int answered = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayStore")) {
            // The trailing space keeps code 12 from also matching, for example, 120.
            if (item.msg.startsWith("answered transaction " + code + " ")) answered++;
        }
        return answered;
    }

    /** Purchase as the system drives it: the proxy activity, the store's purchase screen, its result. */
    JSONObject buy(InAppBillingService store, String sku, String name) throws Exception {
        // Sequence: Purchase makes GameActivity start the proxy activity. The proxy sends an
        // IntentSender request that opens the store's screen. The store's result for that screen
        // is fed back to the proxy, and exactly one message named name must then reach Unity.
        GooglePay.Purchase("{\"SkuId\":\"" + sku + "\",\"ObfuscatedAccountId\":\"ac\",\"ObfuscatedProfileId\":\"pr\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent proxy = shadowOf(a).getNextStartedActivity();
        ProxyBillingActivity activity = Robolectric.buildActivity(ProxyBillingActivity.class, proxy).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Instrumentation.ActivityResult result = store.purchaseScreen(screen);
        shadowOf(activity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
        return new JSONObject(one(name).getString("text"));
    }

    @Test
    public void retrievePurchaseAndFinishBothKinds() throws Exception {
        InAppBillingService store = TestHost.installPlayStore();
        store.addSku("{\"productId\":\"a\",\"type\":\"inapp\",\"price\":\"$1\",\"price_amount_micros\":1000000,\"price_currency_code\":\"USD\"}");
        store.addSku("{\"productId\":\"b\",\"type\":\"inapp\",\"price\":\"$3\",\"price_amount_micros\":3000000,\"price_currency_code\":\"EUR\"}");
        store.addSku("{\"productId\":\"s\",\"type\":\"subs\",\"price\":\"$2\",\"price_amount_micros\":2000000,"
                + "\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\",\"introductoryPrice\":\"$0\","
                + "\"introductoryPricePeriod\":\"P1W\",\"introductoryPriceCycles\":1}");
        // Both requests are made before initSDK. The test expects the first three messages to be
        // OnInitialized and the two lists answering PRODUCTS.
        GooglePay.RetrieveProducts(PRODUCTS); // queued until initialized
        GooglePay.RetrieveProducts("{bad");
        GooglePay.initSDK(a, false);
        List<JSONObject> sent = await(3);
        assertEquals("OnInitialized", sent.get(0).getString("name"));
        assertEquals(new HashSet<String>(Arrays.asList("[" + A + "," + B + "]", "[" + S + "]")), texts(sent.subList(1, 3)));
        GooglePay.RetrieveProducts("{\"Normals\":[{\"SkuId\":\"a\"}],\"Subs\":[]}");
        // Once initialized, a request is answered directly with only the SKUs it asks for.
        assertEquals("[" + A + "]", one("OnProductsRetrieved").getString("text"));

        // The store has no purchase set for a, so the purchase fails with ErrorCode 1.
        JSONObject unpaid = buy(store, "a", "OnPurchaseFailed");
        assertEquals(1, unpaid.getInt("ErrorCode"));
        assertEquals("a", unpaid.getString("SkuId"));
        store.setPurchase("a", "o1");
        JSONObject paid = buy(store, "a", "OnPurchaseSucceeded");
        assertEquals("o1", paid.getString("OrderId"));
        store.setPurchase("s", "o2");
        JSONObject subscribed = buy(store, "s", "OnPurchaseSucceeded");
        assertEquals("s", subscribed.getString("SkuId"));

        // Purchases that are not yet finished come back, one message each, matching the purchase
        // results.
        GooglePay.QueryLosterOrder();
        assertEquals(new HashSet<String>(Arrays.asList(paid.toString(), subscribed.toString())), texts(await(2)));
        // One FinishTransaction call for each kind. The test waits until the store has answered
        // one call of code 12 and one of code 902.
        GooglePay.FinishTransaction(paid.toString());
        GooglePay.FinishTransaction(subscribed.toString());
        NoticeTest.await(() -> answered(12) == 1 && answered(902) == 1);
        GooglePay.QueryLosterOrder();
        // After both are finished the query sends nothing within the 5 s wait.
        assertTrue(await(1).isEmpty());
        GooglePay.OpenUrlInMarket("market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutPlayStore() throws Exception {
        // With no billing service registered, a purchase made before init sends nothing.
        GooglePay.Purchase("{\"SkuId\":\"a\",\"ObfuscatedAccountId\":\"ac\",\"ObfuscatedProfileId\":\"pr\"}");
        GooglePay.initSDK(a, false);
        JSONObject failed = one("OnInitializeFailed");
        assertEquals(-1000, failed.getInt("arg1"));
        assertTrue(failed.getString("text").startsWith("BillingSetup:3,")); // the client's BILLING_UNAVAILABLE
        GooglePay.RetrieveProducts("{\"Normals\":[{\"SkuId\":\"a\"}],\"Subs\":[]}");
        // Once set-up has failed, a product request gets its own failure code, -1002.
        assertEquals(-1002, one("OnProductsRetrievedFailed").getInt("arg1"));
    }
}
