// Small working replacement of the vendor SDK's UserTask: delivers an LDUser result to its callback, in its sibling tasks' shape.
package com.ld.sdk.model

import com.ld.sdk.core.LDUser
import com.ld.sdk.internal.LDException
import com.ld.sdk.internal.LDQueryCallback

internal class UserTask(
    private val callback: LDQueryCallback<LDUser>,
    private val user: LDUser?,
    private val e: LDException?
) : () -> Unit {

    override fun invoke() {
        run()
    }

    fun run() {
        callback.done(user, e)
    }
}
