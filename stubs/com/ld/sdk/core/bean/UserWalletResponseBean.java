// Stand-in for the vendor SDK's UserWalletResponseBean: a result type of an SDK call; no member is used here.
package com.ld.sdk.core.bean;

public class UserWalletResponseBean {
}
