/*
 * Backs a prompt saying a DeepL API key is needed. Pressing its button emits a CloseInformation
 * through close; its init and reset hooks are empty.
 */
package com.syladex.fc.editing_dialog.viewmodels

import W4.CoroutineScope

import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ExtendedActionState

class NeedEnterDeepLApiKeyViewModel(
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    val close = ExtendedActionState<CloseInformation>(_scope)

    fun onEnterDeepLApiKeyPressed() {
        // Both flags are set: close this prompt, then show the key-entry dialog.
        close.act(CloseInformation(true, true))
    }

    override fun onInit() {

    }

    override fun onReset() {

    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    data class CloseInformation(val close: Boolean, val showEnteringKeyDialog: Boolean)
}
