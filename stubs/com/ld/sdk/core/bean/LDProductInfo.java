// Small working replacement of the vendor SDK's LDProductInfo: one product of the store.
package com.ld.sdk.core.bean;

public class LDProductInfo {
    private final String appProductId;
    private final String productId;
    private final String productName;
    private final String price;
    private final String priceCurrency;
    private final long priceCent;

    public LDProductInfo(String appProductId, String productId, String productName, String price,
                         String priceCurrency, long priceCent) {
        this.appProductId = appProductId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.priceCurrency = priceCurrency;
        this.priceCent = priceCent;
    }

    public String getAppProductId() {
        return appProductId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /** The display price, e.g. "6.00". */
    public String getPrice() {
        return price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public long getPriceCent() {
        return priceCent;
    }
}
