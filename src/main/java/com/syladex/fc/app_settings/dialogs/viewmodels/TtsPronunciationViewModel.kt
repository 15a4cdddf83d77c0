/*
 * Lets a dialog view and edit the TTS pronunciation rules kept in TtsPreferences. onViewStarted
 * pushes the stored rules to pronunciationRules; OK writes the edited rules back and then closes,
 * while the close button closes without saving.
 */
package com.syladex.fc.app_settings.dialogs.viewmodels

import R2.TtsPronunciationRules
import app.util2.Logger
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.preferences.TtsPreferences
import kotlinx.coroutines.CoroutineScope

class TtsPronunciationViewModel(
    log: Logger,
    ttsPreferences: TtsPreferences,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    private val _log: Logger = log
    private val _ttsPreferences: TtsPreferences = ttsPreferences

    val pronunciationRules: ReplayedExtendedActionState<TtsPronunciationRules> = ReplayedExtendedActionState(_scope)
    val closeDialog: ActionState = ActionState(_scope)

    override fun onInit() {}

    override fun onReset() {}

    fun onViewCreate() {
    }

    fun onViewDestroy() {
        reset()
    }

    fun onViewStarted() {
        // Read from preferences on every start, so a reopened view shows the last saved rules.
        pronunciationRules.act(_ttsPreferences.pronunciationRules)
    }

    fun onCloseButtonPressed() {
        closeDialog.act()
    }

    fun onOkButtonPressed(ttsPronunciationRules: TtsPronunciationRules) {
        _ttsPreferences.pronunciationRules = ttsPronunciationRules
        closeDialog.act()
    }

}
