/*
 * Extension helpers that run a callback only when a LexiResult is the matching case; Failure
 * subclasses such as TypedFailure also trigger doIfFailure.
 */
@file:JvmName("LexiResultKt")

package com.syladex.fc.mvp.auxiliary

fun <T> LexiResult<T>.doIfFailure(callback: (error: String?, exception: Throwable?, Stack: List<String>?) -> Unit) {
    if (this is LexiResult.Failure) {
        callback.invoke(this.error, this.throwable, this.stackTrace)
    }
}

fun <T> LexiResult<T>.doIfSuccess(callback: (result: T) -> Unit) {
    if (this is LexiResult.Success) {
        callback.invoke(this.value)
    }
}
