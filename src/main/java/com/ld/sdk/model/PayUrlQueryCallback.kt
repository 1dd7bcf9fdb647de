/*
 * Wraps the untyped done callback of LDApiCallback so the result arrives as a PayUrlBean, and
 * hands it with any error to MainThreadRunner.runOnMainThread inside a PayUrlCallbackTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.PayUrlBean
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

/**
 * 支付链接查询代理回调：把查询结果与异常交给 [MainThreadRunner] 转发给 [callback]。
 */
class PayUrlQueryCallback(
    private val callback: LDQueryCallback<PayUrlBean>
) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // A null o passes this cast, but a value of any other type throws ClassCastException.
        deliver(o as PayUrlBean?, e)
    }

    fun deliver(bean: PayUrlBean?, e: LDException?) {
        MainThreadRunner.runOnMainThread(PayUrlCallbackTask(callback, bean, e))
    }
}
