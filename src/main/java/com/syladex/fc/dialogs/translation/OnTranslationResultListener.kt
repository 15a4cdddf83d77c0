/*
 * Receives the TranslationDialogResult produced when either dialog button closes it.
 */
package com.syladex.fc.dialogs.translation

interface OnTranslationResultListener {
    fun onResult(result: TranslationDialogResult)
}
