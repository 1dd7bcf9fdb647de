/*
 * Casts the untyped API result to ConfigBean and posts it with the error through MainThreadRunner
 * as a ConfigTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.ConfigBean
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class ConfigCallback(private val callback: LDQueryCallback<ConfigBean>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // Null passes the cast; a non-null object of another type throws.
        dispatchResult(o as ConfigBean?, e)
    }

    fun dispatchResult(bean: ConfigBean?, e: LDException?) {
        MainThreadRunner.post(ConfigTask(callback, bean, e))
    }
}
