/*
 * Callback interface that receives the translation dialog's outcome when it closes.
 */
package com.syladex.fc.presentation.dialogs.translation

interface OnTranslationResultListener {
    fun onResult(result: TranslationDialogResult)
}
