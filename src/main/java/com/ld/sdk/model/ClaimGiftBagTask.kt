/*
 * Stores a gift-bag result and error for later delivery; invoking it calls run, which forwards
 * both unchanged to the query callback.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.ClaimGiftBagInfo
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class ClaimGiftBagTask(
    private val callback: LDQueryCallback<ClaimGiftBagInfo>,
    private val info: ClaimGiftBagInfo?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(info, e)
    }
}
