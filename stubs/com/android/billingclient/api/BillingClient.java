// Plain stand-in of Google Play Billing (com.android.billingclient.api.BillingClient), SkuDetails-era shape.
// No store: it connects (OK), knows only the SKUs a test adds, and every purchase flow ends unpaid
// (USER_CANCELED) unless a test set a purchase for that sku. Listeners are called synchronously,
// on the calling thread, before the method returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Test state, shared by every client (the "store" and the "account").
    private static final List<SkuDetails> sCatalogue = new ArrayList<>();
    private static final Map<String, Purchase> sTestPurchases = new HashMap<>();
    private static final Map<Purchase, String> sOwned = new LinkedHashMap<>();
    private static int sConnectionResponse = BillingResponseCode.OK;
    private static int sQueryResponse = BillingResponseCode.OK;

    /** Test hook: the store knows this SKU from now on. */
    public static void addTestSku(SkuDetails details) { sCatalogue.add(details); }

    /** Test hook: the next purchase flow for the purchase's first sku pays with it (once). */
    public static void setTestPurchase(Purchase purchase) { sTestPurchases.put(purchase.getSkus().get(0), purchase); }

    /** Test hook: startConnection answers this code (OK by default). */
    public static void setTestConnectionResponse(int responseCode) { sConnectionResponse = responseCode; }

    /** Test hook: querySkuDetailsAsync answers this code (OK by default). */
    public static void setTestQueryResponse(int responseCode) { sQueryResponse = responseCode; }

    /** Test hook: empty catalogue, no set or owned purchases, default answers. */
    public static void resetTest() {
        sCatalogue.clear();
        sTestPurchases.clear();
        sOwned.clear();
        sConnectionResponse = BillingResponseCode.OK;
        sQueryResponse = BillingResponseCode.OK;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(mListener); }
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) { mListener = listener; }

    public boolean isReady() { return mReady; }

    public void startConnection(BillingClientStateListener listener) {
        mReady = sConnectionResponse == BillingResponseCode.OK;
        listener.onBillingSetupFinished(new BillingResult(sConnectionResponse, mReady ? "" : "stand-in: connection failed"));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        int code = mReady ? sQueryResponse : BillingResponseCode.SERVICE_DISCONNECTED;
        if (code != BillingResponseCode.OK) {
            listener.onSkuDetailsResponse(new BillingResult(code, mReady ? "stand-in: query failed" : "stand-in: not connected"), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : sCatalogue) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(code, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "stand-in: not connected");
        }
        SkuDetails details = params.getSkuDetails();
        Purchase purchase = sTestPurchases.remove(details.getSku());
        if (purchase == null) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "stand-in: unpaid"), null);
        } else {
            sOwned.put(purchase, details.getType());
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        if (mReady) {
            for (Map.Entry<Purchase, String> entry : sOwned.entrySet()) {
                if (entry.getValue().equals(skuType)) owned.add(entry.getKey());
            }
        }
        int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        listener.onQueryPurchasesResponse(new BillingResult(code, ""), owned);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = mReady ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        for (Purchase purchase : sOwned.keySet()) {
            if (mReady && purchase.getPurchaseToken().equals(token)) {
                sOwned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        listener.onConsumeResponse(new BillingResult(code, ""), token);
    }
}
