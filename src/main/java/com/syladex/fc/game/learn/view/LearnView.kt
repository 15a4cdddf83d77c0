/*
 * Base for learning screens: it supplies a LearnViewDialogShower built from the parent activity
 * and localizer, and it picks GAME as the default game type mode.
 */
package com.syladex.fc.game.learn.view

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower

abstract class LearnView(resourceId: Int) : GameView(resourceId) {

    override fun createDialogShower(): GameViewDialogShower {
        return LearnViewDialogShower(getParentActivity(), mLocalizer!!);
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.GAME;
    }
}
