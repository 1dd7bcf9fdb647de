/*
 * Calls the stored lambda when invoked, with null on success and otherwise the stored error, which
 * may itself be null.
 */
package com.ld.sdk.model

import com.ld.sdk.internal.LDException

internal class BoolFunctionTask(
    private val callback: (LDException?) -> Unit,
    private val success: Boolean,
    private val error: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback(if (success) null else error)
    }
}
