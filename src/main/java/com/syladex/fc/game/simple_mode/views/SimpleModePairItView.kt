/*
 * Fits PairItView to simple flashcard mode through SimpleViewDialogShower and the
 * SIMPLE_FLASHCARDS default mode, leaving getShowForgetWordButton to PairItView.
 */
package com.syladex.fc.game.simple_mode.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.PairItView

class SimpleModePairItView(resId: Int) : PairItView(resId) {
    override fun createDialogShower(): GameViewDialogShower {
        return SimpleViewDialogShower(parentActivity, mLocalizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }
}
