package com.ld.sdk.model

import com.ld.sdk.internal.LDApiOkCallback
import com.ld.sdk.internal.LDCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.util.MainThreadRunner

/**
 * Forwards the success flag and error to an optional LDCallback on the main thread.
 */
class BoolCallbackAdapter(private val callback: LDCallback<Boolean>?) : LDApiOkCallback<Any>() {

    /**
     * Success and error both reach the callback unchanged, so an error can arrive alongside
     * success.
     */
    override fun done(success: Boolean, e: LDException?) {
        MainThreadRunner.post(BoolCallbackTask(callback, success, e))
    }
}
