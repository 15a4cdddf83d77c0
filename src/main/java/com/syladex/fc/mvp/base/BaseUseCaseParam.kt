/*
 * Same flow as the parameterless use case, but execute(param) passes one argument through to
 * invoke(param); the result goes to resultSignal and back to the caller, and exceptions become an
 * error response.
 */
package com.syladex.fc.mvp.base

import U2.ErrorResponse
import U2.Response
import com.syladex.fc.mvp.properties.SignalProperty
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

abstract class BaseUseCaseParam <P, R : Response> (parentCoroutineScope: CoroutineScope){
    protected abstract val TAG: String

    /**
     * SupervisorJob keeps a failure in one launched run from cancelling the scope, so later
     * execute() calls still work.
     */
    private val job = SupervisorJob()
    protected val scope = CoroutineScope(context = parentCoroutineScope.coroutineContext + job)
    val resultSignal = SignalProperty<R>(scope)

    suspend fun execute(param: P): R {
        return suspendCoroutine { continuation ->
            // Any failure inside invoke() is reported as an error response instead of being thrown
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                continuation.resume(Response.error(ErrorResponse("$TAG::invoke error ${exception.message}")) as R)
            }
            scope.launch(context = exceptionHandler) {
                val result = invoke(param)
                resultSignal.signal(result)
                continuation.resume(result)
            }
        }
    }

    /**
     * Subclasses return their result here; throwing is allowed, since execute() converts it into
     * an error response.
     */
    protected abstract suspend fun invoke(param: P): R
}
