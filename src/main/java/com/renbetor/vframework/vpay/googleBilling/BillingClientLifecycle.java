/*
 * Drives Play Billing: Create connects, querySkuDetailsAsync caches SkuDetails by sku and reports
 * prices, launchBillingFlow starts a purchase from that cache, onPurchasesUpdated and
 * queryLosterOrder pass paid purchases through deliverPurchase, and finishTransaction ends one
 * after the game has handled it. The SkuDetails cache, the subscription token set and the last
 * launched sku are shared by these paths. Create must run before any other method, because each of
 * them uses mBillingClient.
 */
package com.renbetor.vframework.vpay.googleBilling;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renbetor.vframework.vpay.leidian.ConstPurchaseKey;
import com.renbetor.vframework.vpay.leidian.LeiDianIapErrCode;
import com.renbetor.vframework.vpay.leidian.PurchasePriceInfo;
import com.renbetor.vframework.vpay.leidian.VPayLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one Play Billing client of the process. Results go to GooglePay's static On* methods.
 * A purchase needs the SkuDetails of an earlier querySkuDetailsAsync for its sku.
 */
public class BillingClientLifecycle implements PurchasesUpdatedListener, BillingClientStateListener
{
    private static BillingClientLifecycle sInstance;

    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Filled only by successful detail queries and keyed by sku; a newer query for the same sku
     * replaces the entry. Besides enabling purchases, it decides whether a purchase counts as a
     * subscription.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
    /**
     * The last sku that launchBillingFlow tried. Failure callbacks carry no purchase, so failures
     * are reported under this sku.
     */
    private String mPurchasingSkuId;
    /** Tokens of the delivered subscriptions: finishTransaction acknowledges these instead of consuming. */
    private final Set<String> mSubsTokens = Collections.synchronizedSet(new HashSet<String>());

    private BillingClientLifecycle(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Only the first call's activity is kept; later calls return the same instance, still bound to
     * that activity for building the client and showing purchase screens.
     */
    public static BillingClientLifecycle getInstance(Activity activity)
    {
        if (sInstance == null)
        {
            sInstance = new BillingClientLifecycle(activity);
        }
        return sInstance;
    }

    /**
     * Builds the client with this object as the purchase listener and with pending purchases
     * enabled, then connects; the outcome arrives in onBillingSetupFinished. A second call builds
     * and connects a new client in place of the old one.
     */
    public void Create()
    {
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!mBillingClient.isReady())
        {
            mBillingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK)
        {
            GooglePay.OnInitialized();
        }
        else
        {
            // Example: code 3 with debug text "Billing unavailable" is reported as
            // "BillingSetup:3,Billing unavailable".
            GooglePay.OnInitializeFailed(LeiDianIapErrCode.IAP_ERROR_INITIALIZATION,
                    "BillingSetup:" + code + "," + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        // Only logged; a new connection is started only by Create.
        VPayLog.d("java->onBillingServiceDisconnected");
    }

    /**
     * One query asks for a single type, so in-app and subscription skus need separate calls. Skus
     * the store does not return get no cache entry and so cannot be bought.
     */
    public void querySkuDetailsAsync(List<String> skuList, boolean isSubs)
    {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<String>(skuList))
                .setType(isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                int code = billingResult.getResponseCode();
                // An OK code with a null list is treated as a failure too.
                if (code != BillingClient.BillingResponseCode.OK || skuDetailsList == null)
                {
                    GooglePay.OnProductsRetrievedFailed(LeiDianIapErrCode.IAP_ERROR_RETRIEVEPRODUCTS,
                            "querySkuDetails:" + code + "," + billingResult.getDebugMessage());
                    return;
                }
                List<PurchasePriceInfo> products = new ArrayList<PurchasePriceInfo>();
                for (SkuDetails details : skuDetailsList)
                {
                    // Cached before OnProductsRetrieved fires, so a purchase started from that
                    // callback already finds its details.
                    mSkuDetails.put(details.getSku(), details);
                    products.add(toPriceInfo(details));
                }
                GooglePay.OnProductsRetrieved(products);
            }
        });
    }

    /**
     * The subscription fields are set only for SUBS details and keep their defaults for in-app
     * products. PriceAmountMicros counts millionths of the currency unit, so 1990000 means 1.99.
     */
    private static PurchasePriceInfo toPriceInfo(SkuDetails details)
    {
        PurchasePriceInfo info = new PurchasePriceInfo();
        info.ProductId = details.getSku();
        info.DisplayPrice = details.getPrice();
        info.CurrencyCode = details.getPriceCurrencyCode();
        info.PriceAmountMicros = details.getPriceAmountMicros();
        info.IsSubscription = BillingClient.SkuType.SUBS.equals(details.getType());
        if (info.IsSubscription)
        {
            info.SubscriptionPeriod = details.getSubscriptionPeriod();
            info.IntroductoryPrice = details.getIntroductoryPrice();
            info.IntroductoryPricePeriod = details.getIntroductoryPricePeriod();
            info.IntroductoryPriceCycles = details.getIntroductoryPriceCycles();
        }
        return info;
    }

    public void launchBillingFlow(String skuId, String obfuscatedProfileId, String obfuscatedAccountId)
    {
        // Without cached details no purchase screen can be built, so the request fails at once and
        // nothing is launched.
        SkuDetails details = mSkuDetails.get(skuId);
        if (details == null)
        {
            GooglePay.OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase, "No SkuDetails, retrieve the product first", skuId);
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .build();
        // Set before launching, so a failure that onPurchasesUpdated reports later can name this
        // sku.
        mPurchasingSkuId = skuId;
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
        // OK only means the store screen opened; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            GooglePay.OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase,
                    "launchBillingFlow:" + result.getResponseCode() + "," + result.getDebugMessage(), skuId);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                // Only the first sku of each purchase is looked up; without a cache entry the
                // purchase is treated as in-app.
                SkuDetails details = mSkuDetails.get(purchase.getSkus().get(0));
                deliverPurchase(purchase, details != null && BillingClient.SkuType.SUBS.equals(details.getType()));
            }
        }
        else if (code == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            GooglePay.OnPurchaseFailed(LeiDianIapErrCode.IAP_PAYMENT_IS_CANCELED, billingResult.getDebugMessage(), mPurchasingSkuId);
        }
        else
        {
            // Also reached by OK with a null list, which reports IAP_ERROR_Purchase with
            // "onPurchasesUpdated:0," and the debug text.
            GooglePay.OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase,
                    "onPurchasesUpdated:" + code + "," + billingResult.getDebugMessage(), mPurchasingSkuId);
        }
    }

    /** Pending purchases are only logged; queryLosterOrder delivers them once they are paid. */
    private void deliverPurchase(Purchase purchase, boolean isSubs)
    {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
        {
            VPayLog.d("java->purchase not purchased yet: " + purchase.getOrderId());
            return;
        }
        // The token is recorded before OnPurchaseSucceeded fires, so a finishTransaction called
        // from that handler already knows to acknowledge rather than consume.
        if (isSubs)
        {
            mSubsTokens.add(purchase.getPurchaseToken());
        }
        // The payload keeps the original purchase JSON and the signature, from which
        // finishTransaction rebuilds the Purchase to get its token.
        JSONObject json = new JSONObject();
        try
        {
            json.put(ConstPurchaseKey.StoreSpecificId, purchase.getSkus().get(0));
            json.put(ConstPurchaseKey.StoreOrderId, purchase.getOrderId());
            json.put(ConstPurchaseKey.StorePurchaseTime, purchase.getPurchaseTime());
            json.put(ConstPurchaseKey.StoreOriginalJson, purchase.getOriginalJson());
            json.put(ConstPurchaseKey.StoreSignature, purchase.getSignature());
        }
        catch (JSONException e)
        {
            VPayLog.e("java->deliverPurchase JSONException", e);
            // A payload that fails to build is only logged and GooglePay hears nothing, though a
            // subscription token may already be in the set.
            return;
        }
        GooglePay.OnPurchaseSucceeded(json.toString());
    }

    /** Re-delivers the unfinished purchases: owned in-app products and unacknowledged subscriptions. */
    public void queryLosterOrder()
    {
        // Both queries run asynchronously and independently, so their deliveries can arrive in
        // either order.
        queryLosterOrder(BillingClient.SkuType.INAPP);
        queryLosterOrder(BillingClient.SkuType.SUBS);
    }

    private void queryLosterOrder(final String skuType)
    {
        final boolean isSubs = BillingClient.SkuType.SUBS.equals(skuType);
        mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
            {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    // A failed query is only logged, so nothing of that type is re-delivered until
                    // the next call.
                    VPayLog.e("java->queryLosterOrder:" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
                    return;
                }
                for (Purchase purchase : purchases)
                {
                    // In-app purchases returned here are still owned, and all of them are
                    // delivered; subscriptions go only while unacknowledged, so an acknowledged
                    // subscription is skipped.
                    if (!isSubs || !purchase.isAcknowledged())
                    {
                        deliverPurchase(purchase, isSubs);
                    }
                }
            }
        });
    }

    /**
     * paydata is an OnPurchaseSucceeded JSON; its original purchase JSON carries the token. A
     * subscription is acknowledged (the store refuses to consume it), an in-app product consumed.
     */
    public void finishTransaction(String paydata)
    {
        String purchaseToken;
        try
        {
            // Invalid JSON, a missing key or an unparseable original purchase JSON all end in the
            // catch, logged, with nothing consumed or acknowledged.
            JSONObject json = new JSONObject(paydata);
            Purchase purchase = new Purchase(json.getString(ConstPurchaseKey.StoreOriginalJson),
                    json.getString(ConstPurchaseKey.StoreSignature));
            purchaseToken = purchase.getPurchaseToken();
        }
        catch (JSONException e)
        {
            VPayLog.e("java->finishTransaction invalid paydata: " + paydata);
            return;
        }
        // A token is in the set only if deliverPurchase saw it as a subscription in this process;
        // any other token, including an unknown one, is consumed.
        if (mSubsTokens.contains(purchaseToken))
        {
            AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            // The acknowledge and consume results are only logged and not reported to GooglePay.
            mBillingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                {
                    VPayLog.d("java->finishTransaction acknowledged:" + billingResult.getResponseCode());
                }
            });
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token)
            {
                VPayLog.d("java->finishTransaction consumed:" + billingResult.getResponseCode() + "," + token);
            }
        });
    }
}
