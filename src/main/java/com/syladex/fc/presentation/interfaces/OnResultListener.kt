/*
 * Generic single-method callback receiving a result of type T; lambdas can implement it.
 */
package com.syladex.fc.presentation.interfaces

fun interface OnResultListener<T> {
	fun onResult(result: T)
}
