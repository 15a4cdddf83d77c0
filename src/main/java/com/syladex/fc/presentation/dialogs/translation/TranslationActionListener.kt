/*
 * Callback interface with a single no-argument onFinish notification.
 */
package com.syladex.fc.presentation.dialogs.translation

interface TranslationActionListener {
    fun onFinish()
}
