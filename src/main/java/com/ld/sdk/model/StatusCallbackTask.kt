/*
 * Hands a stored success flag and error to an optional LDCallback when invoked; a null callback
 * makes it a no-op.
 */
package com.ld.sdk.model

import com.ld.sdk.internal.LDCallback
import com.ld.sdk.internal.LDException

internal class StatusCallbackTask(
    private val callback: LDCallback<Boolean>?,
    private val success: Boolean,
    private val error: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback?.done(success, error)
    }
}
