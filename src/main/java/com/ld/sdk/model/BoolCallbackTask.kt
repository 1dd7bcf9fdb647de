/*
 * Holds a boolean outcome and error, then hands both to an optional LDCallback when invoked; a
 * null callback receives nothing.
 */
package com.ld.sdk.model

import com.ld.sdk.internal.LDCallback
import com.ld.sdk.internal.LDException

internal class BoolCallbackTask(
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
