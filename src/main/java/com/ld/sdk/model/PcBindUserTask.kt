/*
 * Stores a bind-user result and error for later delivery; invoking it calls run, which forwards
 * both unchanged to the query callback.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.LDPcBindUserInfo
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class PcBindUserTask(
    private val callback: LDQueryCallback<LDPcBindUserInfo>,
    private val info: LDPcBindUserInfo?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(info, e)
    }
}
