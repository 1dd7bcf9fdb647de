/*
 * Writes messages to logcat under the tag from LogTagProvider. Error text and throwables also go
 * to the current LogSink when there is one. The debug flag is read again on each call, so changing
 * it takes effect on the next message.
 */
package com.ld.sdk.util

import android.util.Log
import com.ld.sdk.LDSdk
import com.ld.sdk.LogTagProvider

/**
 * 日志输出工具：[d]/[i]/[v]/[w] 仅在 [LDSdk.getDebugLogEnable] 开启时输出到 logcat；
 * [e] 总是输出到 logcat，并与 [log2Local]、[logThrowable2Local] 一样不论调试开关都转交给 [LogSink]。
 */
object LDLog {

    private fun isDebuggable(): Boolean = LDSdk.getDebugLogEnable()

    @JvmStatic
    fun d(msg: String) {
        // Returning early here means LogTagProvider.tag is never called while debug logging is
        // off.
        if (!isDebuggable()) {
            return
        }

        Log.d(LogTagProvider.tag(), msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(LogTagProvider.tag(), msg)
        // If there is no current LogSink, only the logcat line above is written.
        LogSink.current()?.logText(msg)
    }

    @JvmStatic
    fun i(msg: String) {
        if (!isDebuggable()) {
            return
        }

        Log.i(LogTagProvider.tag(), msg)
    }

    @JvmStatic
    fun v(msg: String) {
        if (!isDebuggable()) {
            return
        }

        Log.v(LogTagProvider.tag(), msg)
    }

    @JvmStatic
    fun w(msg: String) {
        if (!isDebuggable()) {
            return
        }

        Log.w(LogTagProvider.tag(), msg)
    }

    @JvmStatic
    fun logThrowable2Local(e: Throwable?) {
        // A null throwable has nothing to log.
        if (e != null) LogSink.current()?.logThrowable(e)
    }

    @JvmStatic
    fun log2Local(msg: String) {
        LogSink.current()?.logText(msg)
    }
}
