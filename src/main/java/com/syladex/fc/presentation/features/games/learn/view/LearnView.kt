/*
 * Specializes GameView for learn screens: dialogs come from a LearnViewDialogShower built on the
 * parent activity and localizer, and the default game type mode is GAME.
 */
package com.syladex.fc.presentation.features.games.learn.view

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower

abstract class LearnView(resId: Int) : GameView(resId) {
    override fun createDialogShower(): GameViewDialogShower {
        return LearnViewDialogShower(parentActivity, localizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.GAME
    }

}
