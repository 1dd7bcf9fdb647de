// Plain stand-in of Google Play Billing: SkuDetails, read from its original JSON as the real one is
// ("productId", "type", "price", "price_amount_micros", "price_currency_code", and for subscriptions
// "subscriptionPeriod", "introductoryPrice", "introductoryPricePeriod",
// "introductoryPriceCycles").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mOriginalJson;
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mJson = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() { return mOriginalJson; }

    public String getSku() { return mJson.optString("productId"); }

    public String getType() { return mJson.optString("type"); }

    public String getPrice() { return mJson.optString("price"); }

    public long getPriceAmountMicros() { return mJson.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return mJson.optString("price_currency_code"); }

    public String getSubscriptionPeriod() { return mJson.optString("subscriptionPeriod"); }

    public String getIntroductoryPrice() { return mJson.optString("introductoryPrice"); }

    public String getIntroductoryPricePeriod() { return mJson.optString("introductoryPricePeriod"); }

    public int getIntroductoryPriceCycles() { return mJson.optInt("introductoryPriceCycles"); }
}
