/*
 * Integer codes the bridges send on failure, either as the errorCode argument or inside
 * purchase-failure JSON. The shown bridges send only the negative values.
 */
package com.renbetor.vframework.vpay.leidian;

public class LeiDianIapErrCode {

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;


    public static final int IAP_ERROR_ShowLoginView =   -10001;
    public static final int IAP_ERROR_Purchase_ERROR_ShowLoginView =   -1006;
    public static final int IAP_ERROR_Purchase_ShowLoginView =   -1005;
    /**
     * LeiDianPay sends this code when the user cancels the charge view, rather than
     * IAP_PAYMENT_IS_CANCELED.
     */
    public static final int IAP_ERROR_CaclePurchase =   -1004;
    public static final int IAP_ERROR_Purchase =   -1003;
    public static final int IAP_ERROR_CPLogin =    -1005;
    public static final int IAP_ERROR_RETRIEVEPRODUCTS =    -1002;    
    public static final int IAP_ERROR_INITIALIZATION = -1000;    
    public static final int IAP_ERROR_COMMON_CODE = -999;
}
