/*
 * Casts the untyped order-creation result to CreateOrderBean and posts it with the error through
 * MainThreadRunner as a CreateOrderTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.CreateOrderBean
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class CreateOrderCallback(private val callback: LDQueryCallback<CreateOrderBean>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // A null result passes the cast; any other non-bean object throws.
        dispatchResult(o as CreateOrderBean?, e)
    }

    fun dispatchResult(bean: CreateOrderBean?, e: LDException?) {
        MainThreadRunner.post(CreateOrderTask(callback, bean, e))
    }
}
