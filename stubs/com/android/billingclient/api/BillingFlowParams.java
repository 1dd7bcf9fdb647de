// Plain stand-in of Google Play Billing: BillingFlowParams (the SkuDetails to buy and the obfuscated ids).
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails mSkuDetails;
    private String mObfuscatedAccountId;
    private String mObfuscatedProfileId;

    public static Builder newBuilder() { return new Builder(); }

    SkuDetails getSkuDetails() { return mSkuDetails; }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { mParams.mSkuDetails = skuDetails; return this; }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) { mParams.mObfuscatedAccountId = obfuscatedAccountId; return this; }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) { mParams.mObfuscatedProfileId = obfuscatedProfileId; return this; }

        public BillingFlowParams build() { return mParams; }
    }
}
