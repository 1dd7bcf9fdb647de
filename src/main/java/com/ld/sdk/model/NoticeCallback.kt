/*
 * Casts the untyped API result to NoticeInfo and posts it with the error through MainThreadRunner
 * as a NoticeTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.NoticeInfo
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class NoticeCallback(private val callback: LDQueryCallback<NoticeInfo>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // Null passes the cast; a non-null object of another type throws.
        dispatchResult(o as NoticeInfo?, e)
    }

    fun dispatchResult(info: NoticeInfo?, e: LDException?) {
        MainThreadRunner.post(NoticeTask(callback, info, e))
    }
}
