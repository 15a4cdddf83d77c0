/*
 * Backs a dialog for editing text-to-speech pronunciation rules stored in TtsPreferences.
 * onViewStarted reads the saved rules into pronunciationRules. onOkButtonPressed writes the edited
 * rules back and then emits closeDialog. onCloseButtonPressed emits closeDialog without saving.
 * onViewDestroy resets the view model.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState
import app.util2.Logger
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import tts.data.TtsPronunciationRules
import kotlinx.coroutines.CoroutineScope

class TtsPronunciationViewModel(
    private val _log: Logger,
    private val _ttsPreferences: TtsPreferences,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {


    //  UI outputs
    val pronunciationRules: ReplayedExtendedActionState<TtsPronunciationRules> = ReplayedExtendedActionState(scope)
    val closeDialog: ActionState = ActionState(scope)


    //  Init, reset
    override fun onInit() {

    }

    override fun onReset() {

    }


    //  Lifecycle
    fun onViewCreate() {

    }

    fun onViewStarted() {
        // The rules are re-read from preferences on every start, so reopening shows whatever was
        // last saved.
        pronunciationRules.act(_ttsPreferences.getPronunciationRules())
    }

    fun onViewDestroy() {
        this.reset()
    }


    //  Logic
    fun onOkButtonPressed(ttsPronunciationRules: TtsPronunciationRules) {
        // The rules are saved before closeDialog fires, so the dialog closes only after the write
        // has been made.
        _ttsPreferences.setPronunciationRules(ttsPronunciationRules)
        closeDialog.act()
    }

    fun onCloseButtonPressed() {
        closeDialog.act()
    }
}
