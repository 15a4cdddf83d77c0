/*
 * Adapts PairItView for repeat mode by reporting REPEAT as its default game type and opening its
 * dialogs through RepeatViewDialogShower.
 */
package com.syladex.fc.presentation.features.games.repeat.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.features.games.learn.view.PairItView

/**
 * Unlike the other repeat views it does not override the forget-word button setting.
 */
class RepeatPairItView(uniqueId: Int): PairItView(uniqueId) {
    override fun getDefaultGameTypeMode() = GameTypeMode.REPEAT

    override fun createDialogShower(): GameViewDialogShower =
        RepeatViewDialogShower(parentActivity, localizer)

}
