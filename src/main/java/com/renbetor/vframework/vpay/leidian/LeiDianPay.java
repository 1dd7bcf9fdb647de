/*
 * Bridges the game's store calls to the LD SDK singleton and reports results through a
 * NativeStoreCallbackListener. initSDK starts the SDK; on success the listener is told and a
 * silent login is tried. Purchase builds one pending LdGamePayInfo and opens the charge view. If
 * the SDK says the user is not logged in, the login view is shown and the same pending order is
 * charged again. Every charge-view outcome clears the pending order. Product results are reshaped
 * into ConstPurchaseKey JSON before they reach the listener.
 */
package com.renbetor.vframework.vpay.leidian;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ld.sdk.LDSdkManager;
import com.ld.sdk.core.bean.LDProductInfo;
import com.ld.sdk.core.bean.LdGamePayInfo;
import com.ld.sdk.internal.LDCallback;
import com.ld.sdk.internal.LDException;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.internal.LDNotLoginException;
import com.ld.sdk.internal.LDPayCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeiDianPay
{
    private static NativeStoreCallbackListener mCallbackListener = new NativeStoreCallbackListener();
    
    /**
     * VPayLog also reads this flag, so it switches logging for both bridges.
     */
    public static boolean DebugMode = false;
    private static boolean sInitialized = false;
    private static Activity sActivity;
    private static String mCpUserId;
    private static String mCpToken;

    /**
     * This is the order waiting to be charged. Purchase replaces it, OnShowChargeView reuses it
     * after a login retry, and each charge-view outcome sets it back to null. A second Purchase
     * before the first finishes overwrites it.
     */
    private static LdGamePayInfo mLdGamePayInfo;


    /**
     * Unlike GooglePay, there is no guard, so each call runs the SDK init again with the new
     * activity. Success means only that the exception is null; the Boolean result is not checked.
     */
    public static void initSDK( final Activity gameActivity , boolean debugMode){
        DebugMode = debugMode;
        VPayLog.d("java->initSDK DebugMode:" + DebugMode);
        sActivity = gameActivity;
        LDSdkManager.getInstance().init(sActivity, new LDCallback<Boolean>() {
            @Override
            public void done(Boolean result, LDException exception) {
                if (exception == null) {
                    // init success
                    OnInitialized();

                } else {
                    OnInitializeFailed(LeiDianIapErrCode.IAP_ERROR_INITIALIZATION,"InitSDKException:" +exception.toString());
                }
            }
        });
    }

    /**
     * The listener is told before the silent login starts, so initialization is reported whether
     * or not that login succeeds.
     */
    static void OnInitialized()
    {
        VPayLog.d("java->OnInitialized");
        mCallbackListener.OnInitialized();

        silentLogin();
    }

    /**
     * Tries to log in without showing UI. Only success has an effect: it shows the floating view.
     * Logout and error are only logged, and the uid and token are not stored, unlike in
     * OnShowLoginView.
     */
    static void silentLogin()
    {
        LDSdkManager.getInstance().silentLogin(sActivity, new LDLoginCallback() {
            @Override
            public void onLogout() {
                VPayLog.d("java->silentLogin  onLogout");
            }

            @Override
            public void onSuccess(String uid, String token) {
                VPayLog.d("java->silentLogin  onSuccess");
                LDSdkManager.getInstance().showFloatView(sActivity);
            }

            @Override
            public void onError(String msg) {
                VPayLog.d("java->silentLogin  onError");
            }

        });
    }

    /**
     * The role JSON is passed to reportCpLogin unchanged. An SDK exception is reported as
     * IAP_ERROR_CPLogin (-1005) with its text; otherwise the success callback fires.
     */
    public static void ReportAccountLogin(String jsonRoleInfo)
    {
        VPayLog.d("java->ReportAccountLogin " + jsonRoleInfo);
        LDSdkManager.getInstance().reportCpLogin(jsonRoleInfo, new LDCallback<Boolean>() {
            @Override
            public void done(Boolean result, LDException exception) {
                if (exception != null) {
                    VPayLog.d("java->ReportAccountLogin Error: " + exception.toString());
                    mCallbackListener.OnReportAccountLoginFailed(LeiDianIapErrCode.IAP_ERROR_CPLogin, exception.toString());

                } else {
                    VPayLog.d("java->ReportAccountLogin Succees");
                    mCallbackListener.OnReportAccountLogin();
                }
            }
        });
    }

    /**
     * Shows the SDK login screen and reports to the given callback, which may be null. On success
     * it saves the uid and token, shows the floating view and calls done(true, null). On error it
     * calls done(false, ...) with an LDException wrapping the message. On logout the callback is
     * not called, so a pending order is neither retried nor cleared.
     */
    private static void OnShowLoginView(final LDCallback<Boolean> callback) 
    {
        VPayLog.d("java->OnShowLoginView" );
        LDSdkManager.getInstance().showLoginView(sActivity, new LDLoginCallback() {
            @Override
            public void onLogout() {
                VPayLog.d("java->OnShowLoginView onLogout" );
            }

            @Override
            public void onSuccess(String uid, String token) {
                LDSdkManager.getInstance().showFloatView(sActivity);
                mCpUserId = uid;
                mCpToken = token;
                VPayLog.d("java->OnShowLoginView Success" );
                LDSdkManager.getInstance().getLoginInfo();
                if (callback != null) {
                    callback.done(true, null);
                }
            }

            @Override
            public void onError(String error) {
                VPayLog.d("java->OnShowLoginView Error: " + error.toString());
                if (callback != null) {
                    callback.done(false, new LDException(error));
                }
            }
        });
    }


    static void OnInitializeFailed(int errorCode, String errorMessage)
    {
        VPayLog.d("java->OnInitializeFailed:" + errorCode +","+ errorMessage);
        mCallbackListener.OnInitializeFailed(errorCode, errorMessage);
    }

    /**
     * This only checks that the argument parses as JSON. The SDK query passes null instead of the
     * requested SKUs, so whatever list the SDK returns is reported. A parse failure is logged and
     * produces no callback.
     */
    public static void RetrieveProducts(final String jsonProducts)
    {
        VPayLog.d("java->RetrieveProducts:" + jsonProducts);

        try
        {
            new JSONObject(jsonProducts);

        }catch (Exception e)
        {
            VPayLog.e("deserialize:No valid JSON string Exception : " + jsonProducts);
            return;
        }

        LDSdkManager.getInstance().queryProducts(null, new LDCallback<List<LDProductInfo>>() {
            @Override
            public void done(List<LDProductInfo> result, LDException exception) {
                if (exception == null) {
                    // success
                    OnProductsRetrieved(result);
                } else {
                    exception.printStackTrace();
                    OnProductsRetrievedFailed(LeiDianIapErrCode.IAP_ERROR_RETRIEVEPRODUCTS, "RetrieveProducts:"+exception.toString());
                }
            }
        });
    }

    /**
     * Each LDProductInfo becomes one JSON object with these keys: app product id under SkuId,
     * product id under ProductId, the name under productName, and the price, currency and
     * getPriceCent under DisplayPrice, CurrencyCode and PriceMicros. A JSONException aborts the
     * whole conversion as a RuntimeException, so no partial list is sent.
     */
    static void OnProductsRetrieved(List<LDProductInfo> productList)
    {
        JSONArray jsonArray = new JSONArray();
        for (LDProductInfo product: productList  ) {
            JSONObject productInfo = new JSONObject();
            try {
                productInfo.put( ConstPurchaseKey.StoreSpecificId,product.getAppProductId());
                productInfo.put( ConstPurchaseKey.GameProductId,product.getProductId());
                productInfo.put( "productName",product.getProductName());
                
                productInfo.put( ConstPurchaseKey.StoreDisplayPrice,product.getPrice());
                productInfo.put(ConstPurchaseKey.StoreCurrencyCode,product.getPriceCurrency());
                productInfo.put( ConstPurchaseKey.StorePriceMicros,product.getPriceCent());
                
                jsonArray.put(productInfo);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        String jsonString = jsonArray.toString();
        VPayLog.d("java->OnProductsRetrieved:" + jsonString);
        mCallbackListener.OnProductsRetrieved(jsonString);
    }
    static void OnProductsRetrievedFailed(int errorCode, String errorMessage)
    {
        VPayLog.d("java->OnProductsRetrievedFailed:" + errorCode +","+ errorMessage);
        mCallbackListener.OnProductsRetrievedFailed(errorCode, errorMessage);
    }

    public static void Purchase(String jsonOrder)
    {
        VPayLog.d("java->Purchase:" + jsonOrder);

        try
        {
            JSONObject json = new JSONObject(jsonOrder);

            // the SKU id must be present, though it is not used for the charge
            json.getString(ConstPurchaseKey.StoreSpecificId);
            String ProductId = json.getString(ConstPurchaseKey.GameProductId);
            String ObfuscatedProfileId = json.getString(ConstPurchaseKey.ObfuscatedProfileId);

            String ObfuscatedAccountId = json.getString(ConstPurchaseKey.ObfuscatedAccountId);
            String currencyType = json.getString("currencyType");
            long commodityPrice = json.getLong("commodityPrice");
            String productName = json.getString("productName");

            // CP订单号：商品ID加上当前时间戳
            String cpOrderId = ProductId;
            // The timestamp is appended with no separator. For example, ProductId "gem" at 42 ms
            // gives the cpOrderId "gem42".
            String uniq = String.valueOf(System.currentTimeMillis());

            mLdGamePayInfo = new LdGamePayInfo();
            mLdGamePayInfo.tradeName = productName;
            mLdGamePayInfo.cpOrderId = cpOrderId + uniq;
            mLdGamePayInfo.productId = ProductId;
            mLdGamePayInfo.cpUserId = ObfuscatedAccountId;
            mLdGamePayInfo.currencyType = currencyType;
            mLdGamePayInfo.commodityPrice = commodityPrice;
            mLdGamePayInfo.transparentParams = ObfuscatedProfileId;
            OnShowChargeView();
        }
        catch(JSONException ex)
        {
            VPayLog.e("java->Purchase JSONException:" + jsonOrder + ex.toString());
            OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase, ex.toString(), null);
        }
    }

    /**
     * Opens the SDK charge view for the pending order, and does nothing when no order is pending.
     * Success reports the plain text "UserId: <id>orderId: <id>", not JSON. Cancel reports
     * IAP_ERROR_CaclePurchase (-1004) with no message. Other errors report IAP_ERROR_Purchase
     * (-1003).
     */
    static void OnShowChargeView()
    {
        if (mLdGamePayInfo == null) {
            return;
        }

        LDSdkManager.getInstance().showChargeView(sActivity, mLdGamePayInfo, new LDPayCallback() {
            @Override
            public void onSuccess(String userId, String orderId) {
                mLdGamePayInfo = null;
                OnPurchaseSucceeded("UserId: " + userId + "orderId: " + orderId);
            }

            @Override
            public void onError(LDException exception) {
                // A not-logged-in error keeps the pending order and shows the login view. A
                // successful login re-enters this method with the same order; a failed login
                // clears the order and reports -1003.
                if (exception instanceof LDNotLoginException) {
                    // 登录后二次支付
                    OnShowLoginView(new LDCallback<Boolean>() {
                        @Override
                        public void done(Boolean loggedIn, LDException e) {
                            if (loggedIn) {
                                OnShowChargeView();
                            } else {
                                mLdGamePayInfo = null;
                                // e is non-null here, because OnShowLoginView calls done(false,
                                // ...) only with a new LDException.
                                OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase,e.toString(),null);

                            }
                        }
                    });
                } else {
                    VPayLog.d("java->OnShowChargeView error: " + exception.toString());
                    mLdGamePayInfo = null;
                    OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_Purchase,exception.toString(),null);
                }
            }

            @Override
            public void onCancel() {
                VPayLog.d("java->OnShowChargeView onCancel: ");
                mLdGamePayInfo = null;
                OnPurchaseFailed(LeiDianIapErrCode.IAP_ERROR_CaclePurchase,null,null);
            }
        });
    }

    static void OnPurchaseSucceeded(String jsonString)
    {
        VPayLog.d("java->OnPurchaseSucceeded:" + jsonString);
        mCallbackListener.OnPurchaseSucceeded(jsonString);
    }

    /**
     * This builds the same JSON shape as GooglePay's failure report, using the ConstPurchaseKey
     * names. For example, a cancel gives {"ErrorCode":-1004}.
     */
    static void OnPurchaseFailed(int errorCode, String errorMessage, final String skuId)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(ConstPurchaseKey.StoreErrorCode, errorCode);
            if (errorMessage != null)
                json.put(ConstPurchaseKey.StoreErrorMessage, errorMessage);
            if (skuId != null)
                json.put(ConstPurchaseKey.StoreSpecificId, skuId);
        }catch (JSONException e){}

        mCallbackListener.OnPurchaseFailed(json.toString());
    }

    /**
     * This only logs the call; no SDK query is made and no callback follows.
     */
    public static void QueryLosterOrder()
    {
        VPayLog.d("java->QueryLosterOrder");
    }

    /**
     * This only logs the purchase data; no SDK call is made.
     */
    public static void FinishTransaction(final String paydata)
    {
        try {
            VPayLog.d("java->FinishTransaction:" + paydata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the URL with an ACTION_VIEW intent. Nothing happens without an activity or with a null
     * or empty URL. Launch failures go to android.util.Log, not VPayLog.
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
