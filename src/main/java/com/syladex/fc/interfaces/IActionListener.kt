/*
 * Single-method callback interface that a Kotlin lambda can implement directly.
 */
package com.syladex.fc.interfaces

fun interface IActionListener {
    fun onAction()
}
