/*
 * Describes one playable game: its view, presenter, title and help resources, statistic game type
 * and optional first-time hint.
 */
package com.syladex.fc.presentation.features.games.simple_mode

import androidx.annotation.StringRes
import com.syladex.fc.presentation.features.games.learn.presenter.GameBasePresenter
import com.syladex.fc.presentation.features.games.learn.view.GameView
import com.syladex.fc.statistic.sqlite.GameType

data class BaseGameMode(
    val id: Int,
    val view: GameView,
    val presenter: GameBasePresenter,
    @StringRes val stringId: Int,
    val gameType: GameType,
    @StringRes val helpDialogId: Int,
    val firstTimeHint: FirstTimeHint? = null
) {
    /**
     * Building an instance links presenter and view to each other, so neither needs a separate
     * setup call.
     */
    init {
        presenter.setView(view)
        view.setPresenter(presenter)
    }
}
