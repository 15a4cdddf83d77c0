/*
 * Declares the three presentation providers callers read; CommonPresentationProvider implements it
 * with instances built lazily on first access.
 */
package com.syladex.fc.presentation.providers

import com.syladex.fc.presentation.providers.mediators.MediatorsProvider
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.presentation.providers.view_models.ViewModelsProvider

interface PresentationProvider {
    val mediatorsProvider: MediatorsProvider
    val uiStatesProvider: UiStatesProvider
    val viewModelsProvider: ViewModelsProvider
}
