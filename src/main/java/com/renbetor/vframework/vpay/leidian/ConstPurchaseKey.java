/*
 * JSON key names shared by the store bridges. LeiDianPay reads order fields and writes product and
 * failure objects through these constants. GooglePay writes the same keys as literals ("SkuId",
 * "Normals", "ErrorCode"), so renaming a constant here does not change GooglePay's keys.
 */
package com.renbetor.vframework.vpay.leidian;

public class ConstPurchaseKey
{

    public static final String ObfuscatedAccountId = "ObfuscatedAccountId";
    public static final String ObfuscatedProfileId = "ObfuscatedProfileId";
    public static final String VPayJson = "VPayOrder";

    public static final String GamePurchaseSource = "Source";
    public static final String GameProductId = "ProductId";

    /**
     * Both bridges use "SkuId" as the store product key and as the optional SKU field of failure
     * JSON.
     */
    public static final String StoreSpecificId = "SkuId";
    public static final String StorePurchaseTime = "PurchaseTime";
    public static final String StoreOrderId = "OrderId";
    public static final String StoreOriginalJson = "OriginalJson";    
    public static final String StoreSignature = "Signature";    
    public static final String StoreSignData = "SignData";

    public static final String StoreOldPayload = "oldPayload";

    /**
     * LeiDianPay fills this key with the product's getPriceCent value.
     */
    public static final String StorePriceMicros = "PriceMicros";
    public static final String StoreCurrencyCode = "CurrencyCode";
    public static final String StoreDisplayPrice = "DisplayPrice";
    public static final String StoreSubsPeriod = "SubsPeriod";
    public static final String StoreSubsIntroductoryPriceCycles = "IntroductoryPriceCycles";
    public static final String StoreSubsIntroductoryPrice = "IntroductoryPrice";
    public static final String StoreSubsIntroductoryPricePeriod = "IntroductoryPricePeriod";

    public static final String StoreOriginalPriceMicros = "OriginalPriceMicros";

    public static final String StoreNormalSkus = "Normals";
    public static final String StoreSubsSkus = "Subs";   

    public static final String StoreErrorCode = "ErrorCode";
    public static final String StoreErrorMessage = "ErrorMessage";
}
