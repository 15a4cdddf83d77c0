package com.syladex.fc.presentation.mediators

import com.syladex.fc.app.base.Mediator
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.core.languages.LanguageType
import kotlinx.coroutines.CoroutineScope

class LanguageSelectionMediator(parentCoroutineScope: CoroutineScope) :
    Mediator(ClosableDisposables.factory, parentCoroutineScope) {
    /**
     * Initial value is LanguageType.NONE in LANGUAGE mode, so observers can tell that no language has
     * been chosen yet.
     */
    val onLanguageSelection = LiveProperty(
        _scope,
        LanguageSelectionInfo(LanguageType.NONE, LanguageSelectionMode.LANGUAGE)
    )
}
