/*
 * Contract for obtaining the TTS settings and language selection mediators, so callers stay
 * independent of how they are built.
 */
package com.syladex.fc.mvp.providers.mediators

import com.syladex.fc.dialogfragments.mediators.LanguageSelectionMediator
import com.syladex.fc.dialogfragments.mediators.TtsSettingsMediator

interface MediatorsProvider {
    val ttsSettingsMediator: TtsSettingsMediator
    val languageSelectionMediator: LanguageSelectionMediator
}
