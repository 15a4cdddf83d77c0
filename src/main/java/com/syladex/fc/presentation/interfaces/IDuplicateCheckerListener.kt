/*
 * Callback asking whether the given text counts as a duplicate.
 */
package com.syladex.fc.presentation.interfaces

interface IDuplicateCheckerListener {
	fun isDuplicate(text: String): Boolean
}
