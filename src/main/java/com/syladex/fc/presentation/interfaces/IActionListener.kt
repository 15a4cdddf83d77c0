/*
 * Single-method callback that Kotlin lambdas can implement through onAction.
 */
package com.syladex.fc.presentation.interfaces

fun interface IActionListener {
	fun onAction()
}
