package com.ld.sdk.model

import com.ld.sdk.core.bean.LDUploadAuth
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

/**
 * Passes the result straight to the optional callback, without switching threads.
 */
class UploadAuthCallback(private val callback: LDQueryCallback<LDUploadAuth>?) : LDApiCallback() {

    /**
     * A non-LDUploadAuth result throws ClassCastException; null passes through.
     */
    override fun done(o: Any?, e: LDException?) {
        dispatchResult(o as LDUploadAuth?, e)
    }

    fun dispatchResult(auth: LDUploadAuth?, e: LDException?) {
        // A null callback drops the result and the error.
        callback?.done(auth, e)
    }
}
