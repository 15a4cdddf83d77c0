/*
 * Pairs an import source type with an optional error message, which is null by default.
 */
package com.syladex.fc.presentation.features.word_importing.auxiliary

data class ErrorInformation(val srcType: ImportSrcType, val error: String? = null)
