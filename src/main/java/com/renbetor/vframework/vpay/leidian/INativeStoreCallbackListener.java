/*
 * Both bridges call this contract through a NativeStoreCallbackListener. Failure callbacks take a
 * code and a message, except OnPurchaseFailed, which receives a single JSON string with ErrorCode
 * inside.
 */
package com.renbetor.vframework.vpay.leidian;

/**
 * Callbacks for store initialization, account login reporting, product retrieval and purchases.
 */
public interface INativeStoreCallbackListener 
{
    void OnInitialized();
    void OnInitializeFailed(int errorCode, String errorMessage);

    void OnReportAccountLogin();
    void OnReportAccountLoginFailed(int errorCode, String errorMessage);

    void OnProductsRetrievedFailed(int errorCode, String errorMessage);
    void OnProductsRetrieved(String productList);

    void OnPurchaseSucceeded(String paydata);
    void OnPurchaseFailed(String errorinfo);
}
