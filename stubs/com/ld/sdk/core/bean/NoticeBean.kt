// Small working replacement of the vendor SDK's NoticeBean: one notice, with its read and expanded state.
package com.ld.sdk.core.bean

data class NoticeBean(
    var title: String? = null,
    var content: String? = null,
    /** A [MsgType] value. */
    var msgType: Int = MsgType.TEXT.value,
    var imgUrl: String? = null,
    var bgImgUrl: String? = null,
    var createTime: String? = null,
    /** A [LinkType] value. */
    var dumpType: Int = 0,
    var dumpLink: String? = null,
    var read: Boolean = false,
    var isSelected: Boolean = false,
)
