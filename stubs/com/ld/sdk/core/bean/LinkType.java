// Small working replacement of the vendor SDK's LinkType: what a notice's jump link is.
package com.ld.sdk.core.bean;

public enum LinkType {
    NONE(0),
    URL(1);

    private final int type;

    LinkType(int type) {
        this.type = type;
    }

    /** NoticeBean.dumpType to its LinkType; unknown values are NONE. */
    public static LinkType parse(int type) {
        for (LinkType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return NONE;
    }
}
