/*
 * Holds a notice result and error; invoking it calls run, which hands both unchanged to the query
 * callback.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.NoticeInfo
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class NoticeTask(
    private val callback: LDQueryCallback<NoticeInfo>,
    private val info: NoticeInfo?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(info, e)
    }
}
