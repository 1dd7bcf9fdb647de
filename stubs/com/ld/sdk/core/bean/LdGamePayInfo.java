// Small working replacement of the vendor SDK's LdGamePayInfo: the order the game asks to pay.
package com.ld.sdk.core.bean;

public class LdGamePayInfo {
    public String tradeName;
    public String cpOrderId;
    public String productId;
    public String cpUserId;
    public String currencyType;
    public long commodityPrice;
    public String transparentParams;
}
