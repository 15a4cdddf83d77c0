/*
 * Shows the learning screen's two end-of-round dialogs and sends the user's choice back through
 * the listeners passed in, as a yes/no answer or as a plain action.
 */
package com.syladex.fc.game.learn.interfaces

import com.syladex.fc.presentation.interfaces.IActionListener
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener

interface GameViewDialogShower {
    fun askForNextRound(listener: OnBooleanActionListener);
    fun showDialogForAllWordsHaveLearned(listener: IActionListener, purchaseListener: IActionListener);
}
