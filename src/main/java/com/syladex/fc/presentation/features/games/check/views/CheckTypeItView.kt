/*
 * A check-mode Type It screen built on TypeItView that uses the check dialog shower, starts in
 * REPEAT mode and always shows the forget-word button.
 */
package com.syladex.fc.presentation.features.games.check.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.features.games.learn.view.TypeItView

class CheckTypeItView(
    resId: Int
) : TypeItView(resId) {

    /**
     * Builds a new shower on each call from the inherited activity and localizer.
     */
    override fun createDialogShower(): GameViewDialogShower {
        return CheckViewDialogShower(
            parentActivity,
            localizer
        )
    }

    override fun getDefaultGameTypeMode(): GameTypeMode =
        GameTypeMode.REPEAT

    override fun getShowForgetWordButton(): Boolean = true

}
