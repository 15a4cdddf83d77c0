/*
 * Pair-it screen for Repeat mode: it defaults to the REPEAT game type mode and opens its dialogs
 * through RepeatViewDialogShower, keeping the inherited forget-word button setting.
 */
package com.syladex.fc.game.repeat.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.PairItView

class RepeatPairItView(resId: Int) : PairItView(resId) {
    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.REPEAT
    }

    override fun createDialogShower(): GameViewDialogShower {
        return RepeatViewDialogShower(parentActivity, mLocalizer)
    }
}
