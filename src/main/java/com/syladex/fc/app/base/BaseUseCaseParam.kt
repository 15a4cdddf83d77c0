/*
 * Follows the same flow as the use case without a parameter. execute captures one argument of type
 * P and passes it to invoke inside the launched coroutine. The caller stays suspended until invoke
 * returns, after the result is emitted on resultSignal. If invoke throws instead, the exception
 * handler resumes the caller with a FailureResult built from TAG and the exception message.
 */
package com.syladex.fc.app.base

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import com.syladex.fc.app.properties.SignalProperty
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class BaseUseCaseParam<P, R : Result>(parentCoroutineScope: CoroutineScope) {
    abstract val TAG: String

    /**
     * This supervisor is created without a parent, so it takes the place of the parent scope's
     * Job. Failures stay inside one launch, and cancelling the parent scope does not stop this
     * scope.
     */
    private val job: CompletableJob = SupervisorJob()
    val scope: CoroutineScope = parentCoroutineScope + job
    val resultSignal: SignalProperty<R> = SignalProperty(this.scope)

    abstract suspend fun invoke(param: P): R

    suspend fun execute(param: P): R = suspendCancellableCoroutine { continuation ->
        // An error in invoke() resumes the caller with a failure result instead of throwing
        val exceptionHandler: CoroutineExceptionHandler =
            CoroutineExceptionHandler { _: CoroutineContext, throwable: Throwable ->
                @Suppress("UNCHECKED_CAST")
                continuation.resume(
                    FailureResult(
                        ErrorDetails("${TAG}::invoke error ${throwable.message}")
                    ) as R
                )
            }
        scope.launch(exceptionHandler) {
            val res: R = invoke(param)
            resultSignal.signal(res)
            continuation.resume(res)
        }
    }
}
