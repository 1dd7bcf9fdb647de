/*
 * Each listener callback becomes one UnityMessageCenter.SendMessage call with four arguments. The
 * first is a message name, and the second is an int holding the error code for code-and-message
 * failures and 0 otherwise. The third is an int that is always 0, and the fourth is a string
 * payload, empty for plain successes. The name strings, not the method names, identify each
 * message; for example, login success is sent as "OnReportAccountLoginSucceed".
 */
package com.renbetor.vframework.vpay.leidian;

import com.renbetor.vframework.platform.message.UnityMessageCenter;

/**
 * Forwards store callbacks to Unity through UnityMessageCenter.
 */
public class NativeStoreCallbackListener implements INativeStoreCallbackListener
{

    @Override
    public void OnInitialized()
    {
        UnityMessageCenter.SendMessage("OnInitialized", 0, 0,"");
    }

    @Override
    public void OnInitializeFailed(int errorCode, String errorMessage)
    {
        UnityMessageCenter.SendMessage("OnInitializeFailed", errorCode, 0,errorMessage);
    }

    @Override
    public void OnReportAccountLogin()
    {
        UnityMessageCenter.SendMessage("OnReportAccountLoginSucceed", 0, 0,"");
    }

    @Override
    public void OnReportAccountLoginFailed(int errorCode, String errorMessage)
    {
        UnityMessageCenter.SendMessage("OnReportAccountLoginFailed", errorCode, 0,errorMessage);
    }

    @Override
    public void OnProductsRetrievedFailed(int errorCode, String errorMessage)
    {
        UnityMessageCenter.SendMessage("OnProductsRetrievedFailed", errorCode, 0, errorMessage);
    }

    @Override
    public void OnProductsRetrieved(String productListJson)
    {
        UnityMessageCenter.SendMessage("OnProductsRetrieved",0,0,productListJson);
    }
    
    @Override
    public void OnPurchaseSucceeded(String paydata)
    {
        UnityMessageCenter.SendMessage("OnPurchaseSucceeded", 0, 0,paydata);
    }

    /**
     * The error code travels inside the JSON string, so the int argument is 0 here, as it is for
     * successes.
     */
    @Override
    public void OnPurchaseFailed(String extrainfo)
    {        
        UnityMessageCenter.SendMessage("OnPurchaseFailed",0, 0,extrainfo);
    }

}
