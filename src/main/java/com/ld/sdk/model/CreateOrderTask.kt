/*
 * Stores an order result and error for later delivery; invoking it calls run, which forwards both
 * unchanged to the query callback.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.CreateOrderBean
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class CreateOrderTask(
    private val callback: LDQueryCallback<CreateOrderBean>,
    private val bean: CreateOrderBean?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(bean, e)
    }
}
