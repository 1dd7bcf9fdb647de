// Stand-in for the vendor SDK's ClaimGiftBagInfo: a result type of an SDK call; no member is used here.
package com.ld.sdk.core.bean;

public class ClaimGiftBagInfo {
}
