/*
 * Holds the success flag read from an import fragment's result bundle.
 */
package com.syladex.fc.presentation.features.word_importing.value_objects

data class ImportResult(
	val success: Boolean
)
