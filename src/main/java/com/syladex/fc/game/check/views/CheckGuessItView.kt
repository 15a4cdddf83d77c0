/*
 * Check-mode variant of GuessItView. It turns on the forget-word button, starts in REPEAT game
 * type mode and shows its dialogs through CheckViewDialogShower.
 */
package com.syladex.fc.game.check.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.GuessItView

internal class CheckGuessItView(
  resId: Int
) : GuessItView(resId) {
  override val showForgetWordButton: Boolean
    get() = true

  override val defaultGameTypeMode: GameTypeMode
    get() = GameTypeMode.REPEAT

  override fun createDialogShower(): GameViewDialogShower {
    return CheckViewDialogShower(parentActivity, mLocalizer)
  }
}
