/*
 * Stores a wallet result and error for later delivery; invoking it as a function calls run, which
 * forwards both unchanged to the query callback.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.UserWalletResponseBean
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class WalletTask(
    private val callback: LDQueryCallback<UserWalletResponseBean>,
    private val bean: UserWalletResponseBean?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(bean, e)
    }
}
