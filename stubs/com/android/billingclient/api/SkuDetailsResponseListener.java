// Plain stand-in of Google Play Billing: SkuDetailsResponseListener (the list is null on failure).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
