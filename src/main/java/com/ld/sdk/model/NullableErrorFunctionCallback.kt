/*
 * Turns a success flag and error into one error-or-null lambda call, deferred by posting a
 * NullableErrorFunctionTask through MainThreadRunner.
 */
package com.ld.sdk.model

import com.ld.sdk.internal.LDApiOkCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.util.MainThreadRunner

class NullableErrorFunctionCallback(private val callback: (LDException?) -> Unit) :
    LDApiOkCallback<Any>() {

    override fun done(success: Boolean, e: LDException?) {
        MainThreadRunner.post(NullableErrorFunctionTask(callback, success, e))
    }
}
