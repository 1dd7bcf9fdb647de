/*
 * Plain stand-in for the Google Play Store app's in-app billing service (the store is not rebuilt
 * here): a Binder that answers the in-app billing calls the real Play Billing client sends. Its SKU
 * catalogue holds only what a test's own call adds; every purchase screen answers unpaid unless a
 * test's own call set a purchase for that SKU. A paid purchase is owned until it is consumed, or
 * acknowledged for a subscription. The signature is a digest of the purchase data, not a real one.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final String TAG = "PlayStore";

    private final Context mContext;
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> mPaidOrders = new LinkedHashMap<String, String>();
    /** Owned purchases by token. */
    private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();

    public InAppBillingService(Context context) {
        mContext = context;
    }

    /** Adds a SKU as the store lists it (productId, type, price, price_amount_micros, ...). */
    public synchronized void addSku(String skuJson) throws JSONException {
        JSONObject sku = new JSONObject(skuJson);
        mCatalogue.put(sku.getString("productId"), sku);
    }

    /** The next purchase screen for this SKU is paid, under this order id. */
    public synchronized void setPurchase(String sku, String orderId) {
        mPaidOrders.put(sku, orderId);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code < 1 || code > 999) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        int api = data.readInt();
        String packageName = data.readString();
        try {
            Bundle result = answer(code, data);
            Log.i(TAG, "answered transaction " + code + " api " + api + " from " + packageName);
            reply.writeNoException();
            if (result == null) {
                reply.writeInt(0); // isBillingSupported: OK
            } else {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            }
        } catch (JSONException e) {
            reply.writeException(new IllegalStateException(e));
        }
        return true;
    }

    private synchronized Bundle answer(int code, Parcel data) throws JSONException {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        switch (code) {
            case 1: // isBillingSupported(type)
                return null;
            case 901: { // getSkuDetailsExtraParams(type, {ITEM_ID_LIST}, extras)
                String type = data.readString();
                ArrayList<String> details = new ArrayList<String>();
                for (String id : readBundle(data).getStringArrayList("ITEM_ID_LIST")) {
                    JSONObject sku = mCatalogue.get(id);
                    if (sku != null && type.equals(sku.getString("type"))) {
                        details.add(sku.toString());
                    }
                }
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }
            case 8: { // getBuyIntentExtraParams(sku, type, payload, extras)
                Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                        .setPackage("com.android.vending")
                        .putExtra("sku", data.readString()).putExtra("type", data.readString());
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return result;
            }
            case 11: { // getPurchasesExtraParams(type, continuationToken, extras)
                // The continuation token and extras are never read and no INAPP_CONTINUATION_TOKEN
                // is returned, so every owned purchase comes in one answer, where the Play Store
                // can split a long list into pages with that token.
                String type = data.readString();
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> purchases = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                for (JSONObject purchase : mOwned.values()) {
                    if (type.equals(purchase.has("autoRenewing") ? "subs" : "inapp")) {
                        skus.add(purchase.getString("productId"));
                        purchases.add(purchase.toString());
                        signatures.add(sign(purchase.toString()));
                    }
                }
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return result;
            }
            case 12: { // consumePurchaseExtraParams(token, extras): in-app products only
                JSONObject purchase = mOwned.get(data.readString());
                boolean inapp = purchase != null && !purchase.has("autoRenewing");
                if (inapp) {
                    mOwned.remove(purchase.getString("purchaseToken"));
                }
                result.putInt("RESPONSE_CODE", inapp ? 0 : 8);
                return result;
            }
            case 902: { // acknowledgePurchaseExtraParams(token, extras)
                JSONObject purchase = mOwned.get(data.readString());
                if (purchase != null) {
                    purchase.put("acknowledged", true);
                }
                result.putInt("RESPONSE_CODE", purchase != null ? 0 : 8);
                return result;
            }
            default:
                Log.w(TAG, "transaction " + code + " not served");
                result.putInt("RESPONSE_CODE", 3); // BILLING_UNAVAILABLE
                return result;
        }
    }

    /** The store's purchase screen: what it answers to the intent of a BUY_INTENT. */
    public synchronized Instrumentation.ActivityResult purchaseScreen(Intent screen) throws JSONException {
        String sku = screen.getStringExtra("sku");
        String orderId = mPaidOrders.remove(sku);
        Intent data = new Intent();
        if (orderId == null) {
            data.putExtra("RESPONSE_CODE", 1); // USER_CANCELED
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        JSONObject purchase = new JSONObject()
                .put("orderId", orderId)
                .put("packageName", mContext.getPackageName())
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("quantity", 1)
                .put("acknowledged", false);
        if ("subs".equals(screen.getStringExtra("type"))) {
            purchase.put("autoRenewing", true);
        }
        mOwned.put(purchase.getString("purchaseToken"), purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static String sign(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
