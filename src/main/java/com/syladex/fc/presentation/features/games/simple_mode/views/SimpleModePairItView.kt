/*
 * Makes the pair-it game view use SimpleViewDialogShower for its popups and report
 * SIMPLE_FLASHCARDS as its default game type. The rest comes unchanged from PairItView.
 */
package com.syladex.fc.presentation.features.games.simple_mode.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.features.games.learn.view.PairItView

class SimpleModePairItView(fragmentId: Int) : PairItView(fragmentId) {
    override fun createDialogShower(): GameViewDialogShower {
        return SimpleViewDialogShower(parentActivity, localizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }
}
