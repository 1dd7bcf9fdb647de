// Stand-in for the vendor SDK's ConfigBean: a result type of an SDK call; no member is used here.
package com.ld.sdk.core.bean;

public class ConfigBean {
}
