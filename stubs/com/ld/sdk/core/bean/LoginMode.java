// Small working replacement of the vendor SDK's LoginMode: how a login is made.
package com.ld.sdk.core.bean;

public enum LoginMode {
    /** With a cached uid and token. */
    AUTO
}
