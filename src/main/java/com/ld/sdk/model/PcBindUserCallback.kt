/*
 * Casts the untyped API result to LDPcBindUserInfo and posts it with the error through
 * MainThreadRunner as a PcBindUserTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.LDPcBindUserInfo
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class PcBindUserCallback(private val callback: LDQueryCallback<LDPcBindUserInfo>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // A null result passes the cast; any other non-matching object throws.
        dispatchResult(o as LDPcBindUserInfo?, e)
    }

    fun dispatchResult(info: LDPcBindUserInfo?, e: LDException?) {
        MainThreadRunner.post(PcBindUserTask(callback, info, e))
    }
}
