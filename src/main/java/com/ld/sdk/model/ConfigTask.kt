/*
 * Holds a config result and error; invoking it calls run, which hands both unchanged to the query
 * callback.
 */
package com.ld.sdk.model

import com.ld.sdk.core.bean.ConfigBean
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class ConfigTask(
    private val callback: LDQueryCallback<ConfigBean>,
    private val bean: ConfigBean?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(bean, e)
    }
}
