/*
 * Callback that GoogleFreeTranslation invokes whenever a translation request finishes.
 */
package com.syladex.fc.editing.dialogs

interface TranslationActionListener {
    fun onFinish()
}
