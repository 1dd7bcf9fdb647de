// Plain stand-in of Google Play Billing: Purchase, read from its original JSON and signature as the
// real one is ("orderId", "productId" or "productIds", "purchaseTime", "purchaseToken",
// "purchaseState": 4 is pending, anything else purchased).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSignature() { return mSignature; }

    public String getOrderId() { return mJson.optString("orderId"); }

    public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }

    public String getPurchaseToken() { return mJson.optString("purchaseToken"); }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = mJson.optJSONArray("productIds");
        if (ids == null) {
            skus.add(mJson.optString("productId"));
        } else {
            for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        }
        return skus;
    }
}
