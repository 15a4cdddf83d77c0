/*
 * Holds TTS language-check state: a plain CheckInfo field and a Boolean signal created on the
 * inherited _scope.
 */
package com.syladex.fc.presentation.mediators

import com.syladex.fc.app.base.Mediator
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.core.languages.LanguageType
import kotlinx.coroutines.CoroutineScope
import tts.TtsSettingsMode

class TtsSettingsMediator(parentCoroutineScope: CoroutineScope) :
    Mediator(ClosableDisposables.factory, parentCoroutineScope) {
    /**
     * A plain var, so assigning it notifies nobody. It starts with no languages and mode NONE.
     */
    var checkTtsLanguages = CheckInfo(emptyList(), TtsSettingsMode.NONE)
    val signalTtsLanguagesTuned = SignalProperty<Boolean>(_scope)

    data class CheckInfo(val languages: List<LanguageType>, val mode: TtsSettingsMode)
}
