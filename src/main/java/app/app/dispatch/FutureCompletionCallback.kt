/*
 * Settles a CompletionState from the outcome of a coroutine Deferred. Normal completion sets the
 * completed value, a CancellationException cancels the state's future, and any other throwable is
 * stored as the exception.
 */
package app.dispatch

import java.util.concurrent.CancellationException

import kotlin.Function1 as OneArgFunction

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.Deferred

import futures.CancellableFuture
import futures.CompletionState

class FutureCompletionCallback(
    val state: CompletionState,
    val deferred: Deferred<*>
) : Lambda<Any>(1), OneArgFunction<Any?, Any> {
    override fun invoke(o: Any?): Any {
        val th = o as Throwable?
        if (th != null) {
            if (th is CancellationException) {
                this.state.attemptedSetting = true
                val cancellableFuture: CancellableFuture? = this.state.future
                // The tag, future and cancellationFuture are cleared only when cancelling the
                // delegate returns true, while attemptedSetting is set either way.
                if (cancellableFuture != null && cancellableFuture.delegate.cancel(true)) {
                    this.state.tag = null
                    this.state.future = null
                    this.state.cancellationFuture = null
                }
            } else {
                this.state.setException(th)
            }
        } else {
            // A null throwable means normal completion, so getCompleted() can be read safely here.
            this.state.set(this.deferred.getCompleted())
        }
        return Unit
    }
}
