/*
 * Check-mode variant of TypeItView. It starts in REPEAT game type mode, turns on the forget-word
 * button and shows its dialogs through CheckViewDialogShower.
 */
package com.syladex.fc.game.check.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.TypeItView

internal class CheckTypeItView(
  resId: Int
) : TypeItView(resId) {
  override val defaultGameTypeMode: GameTypeMode
    get() = GameTypeMode.REPEAT
  override val showForgetWordButton: Boolean
    get() = true

  override fun createDialogShower(): GameViewDialogShower {
    return CheckViewDialogShower(parentActivity, mLocalizer)
  }
}
