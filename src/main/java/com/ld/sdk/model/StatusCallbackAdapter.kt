/*
 * Forwards the raw success flag and error, unchanged, to an optional LDCallback by posting a
 * StatusCallbackTask through MainThreadRunner.
 */
package com.ld.sdk.model

import com.ld.sdk.internal.LDApiOkCallback
import com.ld.sdk.internal.LDCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.util.MainThreadRunner

class StatusCallbackAdapter(private val callback: LDCallback<Boolean>?) :
    LDApiOkCallback<Any>() {

    override fun done(success: Boolean, e: LDException?) {
        MainThreadRunner.post(StatusCallbackTask(callback, success, e))
    }
}
