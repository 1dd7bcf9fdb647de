/*
 * Turns a success flag and error into one error-or-null lambda call, deferred by posting an
 * ExceptionFunctionTask through MainThreadRunner.
 */
package com.ld.sdk.model

import com.ld.sdk.internal.LDApiOkCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.util.MainThreadRunner

class ExceptionFunctionCallback(private val callback: (LDException?) -> Unit) : LDApiOkCallback<Any>() {

    override fun done(success: Boolean, e: LDException?) {
        MainThreadRunner.post(ExceptionFunctionTask(callback, success, e))
    }
}
