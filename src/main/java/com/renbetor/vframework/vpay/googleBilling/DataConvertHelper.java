/*
 * Converts JSON into the sku list that querySkuDetailsAsync takes, and PurchasePriceInfo objects
 * like those toPriceInfo fills into a JSON array string; both keep input order.
 */
package com.renbetor.vframework.vpay.googleBilling;

import com.renbetor.vframework.vpay.leidian.ConstPurchaseKey;
import com.renbetor.vframework.vpay.leidian.PurchasePriceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON conversions for GooglePay, under ConstPurchaseKey's names. A JSONException becomes a
 * RuntimeException.
 */
public class DataConvertHelper
{
    /** [{"SkuId":"a"},...] gives ["a",...]; an entry without "SkuId" throws. */
    public static List<String> JsonToSkuList(JSONArray productInfosJson)
    {
        // Sized to the array. An empty array gives an empty list, and an entry that is not an
        // object also throws.
        List<String> skus = new ArrayList<String>(productInfosJson.length());
        try
        {
            for (int i = 0; i < productInfosJson.length(); ++i)
            {
                skus.add(productInfosJson.getJSONObject(i).getString(ConstPurchaseKey.StoreSpecificId));
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        return skus;
    }

    /** One object per product; subscriptions also carry their period and introductory price. */
    public static String PurchaseToJson(List<PurchasePriceInfo> productList)
    {
        JSONArray jsonArray = new JSONArray();
        try
        {
            for (PurchasePriceInfo item : productList)
            {
                JSONObject product = new JSONObject();
                // A null field removes its key from the object rather than writing JSON null.
                product.put(ConstPurchaseKey.StoreSpecificId, item.ProductId);
                product.put(ConstPurchaseKey.StoreDisplayPrice, item.DisplayPrice);
                product.put(ConstPurchaseKey.StoreCurrencyCode, item.CurrencyCode);
                // The long is written as a JSON number, e.g. 1990000 for a price of 1.99, while
                // DisplayPrice carries the formatted text.
                product.put(ConstPurchaseKey.StorePriceMicros, item.PriceAmountMicros);
                // In-app product objects lack these four keys entirely.
                if (item.IsSubscription)
                {
                    product.put(ConstPurchaseKey.StoreSubsPeriod, item.SubscriptionPeriod);
                    product.put(ConstPurchaseKey.StoreSubsIntroductoryPrice, item.IntroductoryPrice);
                    product.put(ConstPurchaseKey.StoreSubsIntroductoryPricePeriod, item.IntroductoryPricePeriod);
                    product.put(ConstPurchaseKey.StoreSubsIntroductoryPriceCycles, item.IntroductoryPriceCycles);
                }
                jsonArray.put(product);
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        return jsonArray.toString();
    }
}
