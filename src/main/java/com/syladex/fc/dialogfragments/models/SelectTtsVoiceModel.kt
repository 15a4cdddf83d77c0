/*
 * Keeps the language and voice mode chosen in a TTS voice dialog as live properties in the model's
 * scope; the language starts null and the mode starts at TtsMode.GENERAL.
 */
package com.syladex.fc.dialogfragments.models

import S2.TtsMode

import W4.CoroutineScope

import com.syladex.fc.mvp.base.GeneralModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.preferences.TtsPreferences

import z2.Language

class SelectTtsVoiceModel(
    private val _ttsPreferences: TtsPreferences,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope ): GeneralModel( disposableFactory, parentCoroutineScope ) {

    /** текущий язык */
    public val currentTtsLanguage = LiveProperty<Language?>( scope, null)
    /** текушая настройка голоса */
    public val currentTtsMode = LiveProperty( scope, TtsMode.GENERAL)

    /**
     * This does nothing on init, so the injected TtsPreferences are held but not read here.
     */
    override fun onInit() {
    }

}
