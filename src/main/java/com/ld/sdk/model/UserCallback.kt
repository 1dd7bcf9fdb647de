/*
 * Casts the untyped API result to LDUser and posts it with the error through MainThreadRunner,
 * wrapped in a UserTask.
 */
package com.ld.sdk.model

import com.ld.sdk.core.LDUser
import com.ld.sdk.internal.LDApiCallback
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback
import com.ld.sdk.util.MainThreadRunner

class UserCallback(private val callback: LDQueryCallback<LDUser>) : LDApiCallback() {

    override fun done(o: Any?, e: LDException?) {
        // Null passes the cast; a non-null object of another type throws.
        dispatchResult(o as LDUser?, e)
    }

    fun dispatchResult(user: LDUser?, e: LDException?) {
        MainThreadRunner.post(UserTask(callback, user, e))
    }
}
