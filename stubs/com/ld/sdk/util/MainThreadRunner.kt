// Small working replacement of the vendor SDK's MainThreadRunner: runs tasks on the main looper.
package com.ld.sdk.util

import android.os.Handler
import android.os.Looper

object MainThreadRunner {
    /** Always queued, even from the main thread. */
    fun post(task: () -> Unit) {
        Handler(Looper.getMainLooper()).post { task() }
    }

    /** Runs at once on the main thread, else queued there. */
    fun runOnMainThread(task: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) task() else post(task)
    }
}
