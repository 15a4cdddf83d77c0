/*
 * A check-mode Pair It screen built on PairItView that uses the check dialog shower and starts in
 * REPEAT mode.
 */
package com.syladex.fc.presentation.features.games.check.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.features.games.learn.view.PairItView

/**
 * It leaves the forget-word button setting to PairItView, unlike its check siblings.
 */
class CheckPairItView(
    resId: Int
) : PairItView(resId) {

    override fun createDialogShower(): GameViewDialogShower {
        return CheckViewDialogShower(
            parentActivity,
            localizer
        )
    }

    override fun getDefaultGameTypeMode(): GameTypeMode =
        GameTypeMode.REPEAT
}
