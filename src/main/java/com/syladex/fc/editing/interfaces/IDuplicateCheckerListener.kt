/*
 * Answers whether the given text counts as a duplicate entry.
 */
package com.syladex.fc.editing.interfaces

interface IDuplicateCheckerListener {
    fun isDuplicate(text: String): Boolean
}
