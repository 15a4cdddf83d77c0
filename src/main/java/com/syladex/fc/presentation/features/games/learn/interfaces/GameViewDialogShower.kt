/*
 * Asks the implementer to show two dialogs and hand the user's response back through the listeners
 * it receives.
 */
package com.syladex.fc.presentation.features.games.learn.interfaces

import com.syladex.fc.presentation.interfaces.IActionListener
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener

interface GameViewDialogShower {
    /**
     * Two listeners keep the plain action apart from the purchase action.
     */
    fun showDialogForAllWordsHaveLearned(listener: IActionListener, purchaseListener: IActionListener)
    fun askForNextRound(listener: OnBooleanActionListener)
}
