// Small working replacement of the vendor SDK's PayUrlCallbackTask: delivers a PayUrlBean result to its callback, in its sibling tasks' shape.
package com.ld.sdk.model

import com.ld.sdk.core.bean.PayUrlBean
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class PayUrlCallbackTask(
    private val callback: LDQueryCallback<PayUrlBean>,
    private val bean: PayUrlBean?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(bean, e)
    }
}
