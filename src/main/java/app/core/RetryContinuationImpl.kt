@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/*
Class: RetryContinuationImpl
Responsibility: continuation of StoreCoordinator.readState
in: owner StoreCoordinator, completion
out: invokeSuspend(result) -> result of resuming readState
Notes: holds the values kept across suspension points; invokeSuspend stores the result,
sets the sign bit of labelBits and calls readState again with this continuation
*/
class RetryContinuationImpl(
    @JvmField val owner: StoreCoordinator,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    @JvmField var resultCode: Int = 0
    var pendingResult: Result<Any?> = Result.success(null)
    @JvmField var labelBits: Int = 0
    @JvmField var flagValue: Boolean = false
    @JvmField var savedState: Any? = null
    @JvmField var counterRef: kotlin.jvm.internal.y_2? = null
    @JvmField var savedKey: Serializable? = null

    /**
     * Or-ing Int.MIN_VALUE sets only the sign bit and keeps the lower label bits, which marks a
     * resumption. readState is re-entered with false as the flag and with this continuation, and
     * the other fields hold its values between suspensions.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.pendingResult = result
        this.labelBits = this.labelBits or Int.MIN_VALUE
        return StoreCoordinator.readState(owner, false, this)
    }
}
