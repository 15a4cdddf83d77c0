/*
 * Lists the four mediators the presentation layer exposes; CommonMediatorsProvider supplies each
 * as a lazily built, already-initialised instance sharing one coroutine scope.
 */
package com.syladex.fc.presentation.providers.mediators

import com.syladex.fc.presentation.mediators.ApplicationMediator
import com.syladex.fc.presentation.mediators.ImageSearchMediator
import com.syladex.fc.presentation.mediators.LanguageSelectionMediator
import com.syladex.fc.presentation.mediators.TtsSettingsMediator

interface MediatorsProvider {
    val application: ApplicationMediator
    val ttsSettingsMediator: TtsSettingsMediator
    val languageSelectionMediator: LanguageSelectionMediator
    val imageSearchMediator: ImageSearchMediator
}
