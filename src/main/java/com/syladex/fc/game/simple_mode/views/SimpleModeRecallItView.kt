/*
 * Fits RecallItView to simple flashcard mode: its dialogs are built by SimpleViewDialogShower, its
 * default game type mode is SIMPLE_FLASHCARDS, and it turns the forget-word button on.
 */
package com.syladex.fc.game.simple_mode.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.RecallItView

class SimpleModeRecallItView(resId: Int) : RecallItView(resId) {
    override fun createDialogShower(): GameViewDialogShower {
        return SimpleViewDialogShower(parentActivity, mLocalizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }

    /**
     * Returns a constant, so the button does not depend on any setting.
     */
    override fun getShowForgetWordButton(): Boolean {
        return true
    }
}
