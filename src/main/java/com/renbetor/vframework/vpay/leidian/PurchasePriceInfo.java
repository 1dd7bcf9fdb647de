/*
 * Plain price record for one product. GooglePay converts lists of these with
 * DataConvertHelper.PurchaseToJson and reads ProductId and IsSubscription to clear pending SKU
 * requests.
 */
package com.renbetor.vframework.vpay.leidian;

public class PurchasePriceInfo 
{
    //常用货币信息
    public String CurrencyCode;
    public String DisplayPrice;
    public long PriceAmountMicros;
    
    public String ProductId;

    //订阅商品专有信息
    public String FreeTrialPeriod;
    public String IntroductoryPrice;
    public String IntroductoryPricePeriod;
    public int IntroductoryPriceCycles;
    public String SubscriptionPeriod;
    public boolean IsSubscription;

    public long OriginalPriceAmountMicros;
}
