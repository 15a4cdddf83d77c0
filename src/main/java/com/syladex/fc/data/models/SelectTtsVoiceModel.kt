/*
 * Holds the text-to-speech language being configured, null until one is chosen, and the settings
 * mode, which starts at GENERAL, as live properties.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.GeneralModel
import com.syladex.fc.app.properties.LiveProperty
import kotlinx.coroutines.CoroutineScope
import com.syladex.core.languages.LanguageType as Language
import tts.TtsSettingsMode

class SelectTtsVoiceModel(parentCoroutineScope: CoroutineScope) : GeneralModel(parentCoroutineScope) {

    val currentTtsLanguage = LiveProperty<Language?>(scope, null)
    val currentTtsMode = LiveProperty<TtsSettingsMode>(scope, TtsSettingsMode.GENERAL)
}
