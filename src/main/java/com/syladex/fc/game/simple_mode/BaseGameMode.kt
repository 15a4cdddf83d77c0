/*
 * Holds one game mode's view, presenter, labels, game type, help dialog and optional first-run
 * hint, and links the view and presenter to each other when built.
 */
package com.syladex.fc.game.simple_mode

import com.syladex.fc.game.learn.presenter.GameBasePresenter
import com.syladex.fc.game.learn.view.GameView
import com.syladex.fc.statistic.sqlite.GameType

data class BaseGameMode(
    val id: Int,
    val view: GameView,
    val presenter: GameBasePresenter,
    val stringId: Int,
    val gameType: GameType,
    val helpDialogId: Int,
    val firstTimeHint: FirstTimeHint? = null
) {
    init {
        presenter.setView(view)
        view.setPresenter(presenter)
    }
}
