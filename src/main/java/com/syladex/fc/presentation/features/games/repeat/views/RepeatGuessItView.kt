/*
 * Adapts GuessItView for repeat mode: it reports REPEAT as the default game type, shows the
 * forget-word button and opens its dialogs through RepeatViewDialogShower.
 */
package com.syladex.fc.presentation.features.games.repeat.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.features.games.learn.view.GuessItView

class RepeatGuessItView(uniqueId: Int): GuessItView(uniqueId) {
    override fun getDefaultGameTypeMode() = GameTypeMode.REPEAT
    override fun getShowForgetWordButton(): Boolean? = true

    override fun createDialogShower(): GameViewDialogShower =
        RepeatViewDialogShower(parentActivity, localizer)

}
