/*
 * Makes the type-it game view simple-mode. It uses SimpleViewDialogShower for popups,
 * SIMPLE_FLASHCARDS as its default game type and always shows the forget-word button.
 */
package com.syladex.fc.presentation.features.games.simple_mode.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.view.TypeItView

class SimpleModeTypeItView(fragmentId: Int) : TypeItView(fragmentId) {
    override fun createDialogShower(): com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower {
        return SimpleViewDialogShower(parentActivity, localizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }

    override fun getShowForgetWordButton(): Boolean? {
        return true
    }
}
