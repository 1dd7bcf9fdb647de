// Small working replacement of the vendor SDK's MsgType: the kind of a notice (NoticeBean.msgType).
package com.ld.sdk.core.bean;

public enum MsgType {
    TEXT(0),
    IMAGE(1);

    public final int value;

    MsgType(int value) {
        this.value = value;
    }
}
