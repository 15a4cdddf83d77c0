/*
 * Check-mode variant of PairItView. It starts in REPEAT game type mode and shows its dialogs
 * through CheckViewDialogShower, leaving the forget-word button to the base class.
 */
package com.syladex.fc.game.check.views

import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.interfaces.GameViewDialogShower
import com.syladex.fc.game.learn.view.PairItView

internal class CheckPairItView(resId: Int) : PairItView(resId) {
  override val defaultGameTypeMode: GameTypeMode
    get() = GameTypeMode.REPEAT

  override fun createDialogShower(): GameViewDialogShower {
    return CheckViewDialogShower(parentActivity, mLocalizer)
  }
}
