/*
 * Recall-it screen for Repeat mode: it always shows the forget-word button, defaults to the REPEAT
 * game type mode, and opens its dialogs through RepeatViewDialogShower.
 */
package com.syladex.fc.game.repeat.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.RecallItView

class RepeatRecallItView(resId: Int) : RecallItView(resId) {
    override fun getShowForgetWordButton(): Boolean? {
        return true
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.REPEAT
    }

    override fun createDialogShower(): GameViewDialogShower {
        return RepeatViewDialogShower(parentActivity, mLocalizer)
    }
}
