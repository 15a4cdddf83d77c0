/*
 * Holds the fragment-result request keys and the bundle key for the import success flag.
 */
package com.syladex.fc.presentation.features.word_importing.value_objects

object FragmentResultKeys {
	const val IMPORT_RESULT_KEY = "import_result"
	const val IMPORT_CLOSE_RESULT_KEY = "close_result"

	const val IMPORT_SUCCESS_KEY = "success"
}
