/*
 * Casts the untyped API result to UserWalletResponseBean and posts it with the error through
 * MainThreadRunner as a WalletTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.UserWalletResponseBean
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class WalletCallback(private val callback: LDQueryCallback<UserWalletResponseBean>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // A null result passes the cast, but a non-null object of another type throws.
        dispatchResult(o as UserWalletResponseBean?, e)
    }

    fun dispatchResult(bean: UserWalletResponseBean?, e: LDException?) {
        MainThreadRunner.post(WalletTask(callback, bean, e))
    }
}
