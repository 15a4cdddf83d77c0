/*
 * Turns one action callback into one of two presenter notifications, exit or purchase, chosen by
 * an integer code fixed at construction, so one listener class can serve both kinds of prompt.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import com.syladex.fc.presentation.interfaces.IActionListener;

public final class ExitOrPurchaseListener implements IActionListener {
    public final int actionType;
    public final GameBasePresenter presenter;

    public ExitOrPurchaseListener(GameBasePresenter presenter, int actionType){
        this.actionType = actionType;
        this.presenter = presenter;
    }

    @Override
    public final void onAction() {
        // 0 exits the game, any other type opens the purchase
        switch (actionType) {
            case 0: {
                presenter.fireListenerOnExit();
                return;
            }
            case 1:
            default:
                presenter.fireListenerOnPurchase();
        }
    }
}
