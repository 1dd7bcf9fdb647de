/*
 * Reports whether a Context can still be used. Only a finishing or destroyed Activity, given
 * directly or wrapped one level deep, counts as not alive.
 */
package com.ld.sdk.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * 判断 Context（或其包装的 Activity）是否仍处于可用状态；
 * 非 Activity 的 Context 视为可用。
 */
object ContextAliveChecker {
    private fun Activity.isActivityFinished(): Boolean {
        return this.isFinishing || this.isDestroyed
    }

    fun isContextAlive(context: Context): Boolean {
        return when (context) {
            is Activity -> !context.isActivityFinished()
            is ContextWrapper -> {
                val baseContext = context.baseContext
                // Only one level of baseContext is unwrapped, so a wrapper around another wrapper
                // around a finished Activity still returns true.
                if (baseContext is Activity) return !baseContext.isActivityFinished()
                true
            }
            else -> true
        }
    }
}
