/*
 * Makes the review view simple-mode by swapping in SimpleViewDialogShower, defaulting to
 * SIMPLE_FLASHCARDS and always showing the forget-word button. The class is open so it can be
 * extended further.
 */
package com.syladex.fc.presentation.features.games.simple_mode.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.presentation.features.games.learn.interfaces.GameViewDialogShower
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewNew

open class SimpleModeReviewItView(fragmentId: Int) : ReviewItViewNew(fragmentId) {

    override fun createDialogShower(): GameViewDialogShower {
        return SimpleViewDialogShower(parentActivity, localizer)
    }

    override fun getDefaultGameTypeMode(): GameTypeMode {
        return GameTypeMode.SIMPLE_FLASHCARDS
    }

    override fun getShowForgetWordButton(): Boolean? {
        return true
    }
}
