/*
 * Models the outcome of an operation as either Success holding a value or Failure holding an
 * optional message, cause and stack trace lines; TypedFailure adds a typed payload.
 */
package com.syladex.fc.mvp.auxiliary

sealed class LexiResult<out T> {
    open class Failure(
        val error: String? = null,
        val throwable: Throwable? = null,
        val stackTrace: List<String>? = null
    ) : LexiResult<Nothing>() {
        // Prefixes the new message with the source failure's message and keeps its cause
        constructor(
            srcError: Failure,
            error: String? = null
        ) : this(
            srcError.error + " -> " + error,
            srcError.throwable,
            srcError.stackTrace
        )
    }
    data class Success<out R>(val value: R) : LexiResult<R>()

    /**
     * Because it is a Failure subtype, every is-Failure check matches it, so doIfFailure reports
     * it, but obj is not passed to that callback.
     */
    class TypedFailure<FAILURE_TYPE>(
        val obj: FAILURE_TYPE? = null,
        error: String? = null,
        throwable: Throwable? = null,
        stackTrace: List<String>? = null
    ) : Failure(error, throwable, stackTrace)
}
