// Plain stand-in of Google Play Billing: SkuDetailsParams (sku ids and sku type of a query).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private List<String> mSkusList;
    private String mSkuType;

    public static Builder newBuilder() { return new Builder(); }

    public String getSkuType() { return mSkuType; }

    public List<String> getSkusList() { return mSkusList; }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) { mParams.mSkusList = new ArrayList<>(skusList); return this; }

        public Builder setType(String type) { mParams.mSkuType = type; return this; }

        public SkuDetailsParams build() { return mParams; }
    }
}
