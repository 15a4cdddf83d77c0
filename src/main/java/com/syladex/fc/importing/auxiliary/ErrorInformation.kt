/*
 * Pairs an import source type with an optional error message that is null by default.
 */
package com.syladex.fc.importing.auxiliary

data class ErrorInformation(val srcType: ImportSrcType, val error: String? = null)
