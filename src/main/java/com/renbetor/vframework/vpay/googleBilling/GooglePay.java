/*
 * Bridges the game's Google Play billing calls to a BillingClientLifecycle instance and reports
 * results through one shared NativeStoreCallbackListener. initSDK must run first: it stores the
 * activity and creates the billing client once, on the UI thread. Product requests made before
 * that are parsed into two pending SKU lists. OnInitialized resubmits those lists, and
 * OnProductsRetrieved prunes them. Purchase, lost-order queries and transaction finishing are
 * dropped silently until the initialized flag is set. The On* methods are package-level entry
 * points that turn billing results into listener callbacks.
 */
package com.renbetor.vframework.vpay.googleBilling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renbetor.vframework.vpay.leidian.LeiDianIapErrCode;
import com.renbetor.vframework.vpay.leidian.NativeStoreCallbackListener;
import com.renbetor.vframework.vpay.leidian.PurchasePriceInfo;
import com.renbetor.vframework.vpay.leidian.VPayLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay
{
    /**
     * Each On* method below forwards its result through this single listener.
     */
    private static NativeStoreCallbackListener mCallbackListener = new NativeStoreCallbackListener();
    
    /**
     * This flag is only stored here. VPayLog reads LeiDianPay.DebugMode instead, so this flag
     * alone does not turn logging on.
     */
    public static boolean DebugMode = false;
    /**
     * This is set inside the UI-thread runnable, so callers see false until that posted runnable
     * has actually run.
     */
    private static boolean sInitialized = false;
    private static Activity sActivity;
    /**
     * The activity is recorded at once, but client creation is deferred to the UI thread. A later
     * call replaces sActivity, but the guard skips a second creation once the first one succeeded.
     */
    public static void initSDK( final Activity gameActivity ,boolean debugMode){
        DebugMode = debugMode;
        VPayLog.d("java->initSDK DebugMode:" + DebugMode);
        sActivity = gameActivity;

        sActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
        if (!sInitialized) {
            try{
            // The flag is set before creation so that a later queued runnable finds it true and
            // skips creation.
            sInitialized = true;
            mGoogleBilling = BillingClientLifecycle.getInstance(sActivity);
            mGoogleBilling.Create();
            }catch (Throwable e){
                // Any Throwable from getInstance or Create is swallowed with no listener callback.
                // Only the flag is rolled back, so a later initSDK call can retry.
                sInitialized = false;
                return;
            }
        }
        }
        });
    }

    /**
     * This is created once by initSDK. Every public caller is guarded by sInitialized, but
     * OnInitialized uses it unguarded.
     */
    private static BillingClientLifecycle mGoogleBilling;
    /**
     * The listener is notified first, and then the SKUs queued by Retrieve2Pending are sent as two
     * queries: in-app (false), then subscription (true). The lists are not cleared here; entries
     * leave them only when OnProductsRetrieved returns that product.
     */
    static void OnInitialized()
    {
        VPayLog.d("java->OnInitialized");
        mCallbackListener.OnInitialized();
        try {
            VPayLog.d("java->OnInitialized RetrievePendingProducts");
            if (sPendingRetrieveNomalProducts.size() > 0 ) {
                mGoogleBilling.querySkuDetailsAsync( sPendingRetrieveNomalProducts,false);
            }
            if (sPendingRetrieveSubsProducts.size() > 0) {
                mGoogleBilling.querySkuDetailsAsync(sPendingRetrieveSubsProducts, true);
            }
        }catch (Throwable e){
            VPayLog.e("java-Exception->OnInitialized RetrievePendingProducts ");
            e.printStackTrace();
        }
    }
    static void OnInitializeFailed(int errorCode, String errorMessage)
    {
        VPayLog.d("java->OnInitializeFailed:" + errorCode +","+ errorMessage);
        mCallbackListener.OnInitializeFailed(errorCode, errorMessage);
    }


    /**
     * These hold SKUs requested before initialization, with no duplicates. The capacities are
     * starting sizes, not limits.
     */
    private static List<String> sPendingRetrieveNomalProducts = new ArrayList<String>(32);
    private static List<String> sPendingRetrieveSubsProducts = new ArrayList<String>(3);
    /**
     * The input is a JSON object with arrays under "Normals" and "Subs", each parsed by
     * DataConvertHelper.JsonToSkuList. Before initialization the SKUs are queued; after it, the
     * query is posted to the UI thread.
     */
    public static void RetrieveProducts(final String jsonProducts)
    {
        VPayLog.d("java->RetrieveProducts:" + jsonProducts);
        if (sActivity == null || !sInitialized) {
            Retrieve2Pending(jsonProducts);
            return;
        }

        sActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            querySkuDetailsAsync(jsonProducts);
        }
        });
    }

    /**
     * This merges the request into the pending lists and skips SKUs already queued. getJSONArray
     * throws when a key is absent. So {"Normals":[...]} queues the normal SKUs and then stops at
     * the missing "Subs", while an unparseable string queues nothing.
     */
    private static void Retrieve2Pending( String jsonProducts)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject(jsonProducts);

            JSONArray productInfosJson = json.getJSONArray("Normals");
            if(productInfosJson != null && productInfosJson.length() > 0)
            {
                List<String> stockSkus = DataConvertHelper.JsonToSkuList(productInfosJson);
                for(String stockSku : stockSkus)
                {
                    if (!sPendingRetrieveNomalProducts.contains(stockSku))
                    {
                        sPendingRetrieveNomalProducts.add(stockSku);
                    }
                }
            }

            productInfosJson = json.getJSONArray("Subs");
            if(productInfosJson != null && productInfosJson.length() > 0)
            {
                List<String> stockSkus = DataConvertHelper.JsonToSkuList(productInfosJson);
                for(String stockSku : stockSkus)
                {
                    if (!sPendingRetrieveSubsProducts.contains(stockSku))
                    {
                        sPendingRetrieveSubsProducts.add(stockSku);
                    }
                }
            }

        }
        catch (Exception e)
        {
            VPayLog.e("deserialize:No valid JSON string Exception : " + jsonProducts);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Parsing is split into two stages. An unparseable string is logged and dropped, while a
     * missing key after parsing only prints a stack trace. A missing "Subs" still lets the
     * "Normals" query go out first.
     */
    private static void querySkuDetailsAsync(String jsonProducts)
    {

        JSONObject json = null;
        try
        {
            json = new JSONObject(jsonProducts);
        }catch (Exception e) 
        {
            VPayLog.e("deserialize:No valid JSON string Exception : " + jsonProducts);
            return;
        }
        try
        {

            JSONArray productInfosJson = json.getJSONArray("Normals");
            if(productInfosJson != null && productInfosJson.length() > 0)
            {
                List<String> stockSkus = DataConvertHelper.JsonToSkuList(productInfosJson);
                mGoogleBilling.querySkuDetailsAsync(stockSkus, false);
            }

            productInfosJson = json.getJSONArray("Subs");
            if(productInfosJson != null && productInfosJson.length() > 0)
            {
                List<String> subsSkus = DataConvertHelper.JsonToSkuList(productInfosJson);
                mGoogleBilling.querySkuDetailsAsync(subsSkus, true);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * The converted JSON is forwarded first. Then each returned product is removed from the
     * pending list that matches its IsSubscription flag, so it is not resubmitted by a later
     * OnInitialized.
     */
    static void OnProductsRetrieved(List<PurchasePriceInfo> productList)
    {
        String jsonString = DataConvertHelper.PurchaseToJson(productList);
        VPayLog.d("java->OnProductsRetrieved:" + jsonString);
        mCallbackListener.OnProductsRetrieved(jsonString);
        
        try
        {
            for (int i = 0; i < productList.size(); ++i)
            {
                PurchasePriceInfo item = productList.get(i);
                if (item.IsSubscription)
                {
                    sPendingRetrieveSubsProducts.remove(item.ProductId);
                }
                else
                {
                    sPendingRetrieveNomalProducts.remove(item.ProductId);
                }
            }
        }
        catch (Exception e)
        {
            // If pruning throws, both lists are emptied instead of being left partly pruned.
            sPendingRetrieveSubsProducts.clear();
            sPendingRetrieveNomalProducts.clear();
            e.printStackTrace();
        }
    }
    static void OnProductsRetrievedFailed(int errorCode, String errorMessage)
    {
        VPayLog.d("java->OnProductsRetrievedFailed:" + errorCode +","+ errorMessage);
        mCallbackListener.OnProductsRetrievedFailed(errorCode, errorMessage);
    }

    public static void Purchase(String jsonOrder)
    {
        VPayLog.d("java->Purchase:" + jsonOrder);
        if (sActivity == null || !sInitialized)
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(jsonOrder);

            String SkuId = json.getString("SkuId").trim();
            String ObfuscatedAccountId = json.getString("ObfuscatedAccountId");
            String ObfuscatedProfileId = json.getString("ObfuscatedProfileId");
            
            // The arguments go in this order: SKU, profile id, account id.
            mGoogleBilling.launchBillingFlow( SkuId,ObfuscatedProfileId, ObfuscatedAccountId);
        }
        catch(JSONException ex)
        {
            VPayLog.e("java->Purchase JSONException:" + jsonOrder);
            // A missing field reports IAP_ERROR_Purchase (-1003) with the exception text and no
            // SKU.
            OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase, ex.toString(), null);
        }
        catch(Throwable e) 
        {
            // Any other Throwable is only logged; no failure callback is sent.
            VPayLog.e("java->Purchase Throwable:" + jsonOrder);
        }
    }

    static void OnPurchaseSucceeded(String jsonString)
    {
        VPayLog.d("java->OnPurchaseSucceeded:" + jsonString);
        mCallbackListener.OnPurchaseSucceeded(jsonString);
    }

    /**
     * The failure is packed into JSON: ErrorCode is always present, and ErrorMessage and SkuId
     * appear only when non-null. For example, (-1003, "bad", null) gives
     * {"ErrorCode":-1003,"ErrorMessage":"bad"}. The listener receives only this string.
     */
    static void OnPurchaseFailed(int errorCode, String errorMessage, final String skuId)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("ErrorCode", errorCode);
            if (errorMessage != null)
                json.put("ErrorMessage", errorMessage);
            if (skuId != null)
                json.put("SkuId", skuId);
        }catch (JSONException e){}
        
        mCallbackListener.OnPurchaseFailed(json.toString());
    }
    
    /**
     * The query is posted to the UI thread. It is ignored before initialization.
     */
    public static void QueryLosterOrder()
    {
        VPayLog.d("java->QueryLosterOrder");
        if (sActivity == null || !sInitialized) {
            return;
        }

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGoogleBilling.queryLosterOrder();
            }
        });
    }

    /**
     * The purchase data string is handed to the billing client on the UI thread. It is ignored
     * before initialization.
     */
    public static void FinishTransaction(final String paydata)
    {
        VPayLog.d("java->FinishTransaction:" + paydata);
        if (sActivity == null || !sInitialized) {
            return;
        }

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGoogleBilling.finishTransaction(paydata);
            }
        });
    }


    /**
     * Opens the URL with an ACTION_VIEW intent. Nothing happens without an activity or with a null
     * or empty URL. Launch failures, such as no app handling the URI, are logged through
     * android.util.Log, so they appear whatever DebugMode is.
     */
    public static void OpenUrlInMarket(String url)
    {
        if (sActivity != null && url != null && !url.isEmpty())
        {

            try {
                Uri uri=Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                sActivity.startActivity(intent);
            }catch (Exception e)
            {
                Log.d("OpenUrlInMarket",e.getMessage());
            }

        }
    }
}
