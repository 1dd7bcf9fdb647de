/*
 * Receives an untyped API result, casts it to ClaimGiftBagInfo and posts it with the error through
 * MainThreadRunner as a ClaimGiftBagTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.ClaimGiftBagInfo
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class ClaimGiftBagCallback(private val callback: LDQueryCallback<ClaimGiftBagInfo>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // A null result passes the cast, but a non-null object of another type throws.
        dispatchResult(o as ClaimGiftBagInfo?, e)
    }

    fun dispatchResult(info: ClaimGiftBagInfo?, e: LDException?) {
        MainThreadRunner.post(ClaimGiftBagTask(callback, info, e))
    }
}
