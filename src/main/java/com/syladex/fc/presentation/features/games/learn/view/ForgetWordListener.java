/*
 * Handles presses of the forget-word button in the type-it view by asking the owning view's
 * presenter to forget the current translation word. While the forget-word hint has not been marked
 * as displayed, it first shows that message and runs the action in the message's callback instead.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.features.games.helpers.GameViewHelper;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;

class ForgetWordListener implements IButtonPressed {
    private final TypeItView owner;

    public ForgetWordListener(TypeItView owner) {
        this.owner = owner;
    }

    @Override
    public void pressed() {
        if (!this.owner.getHintManager().isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
            GameViewHelper.INSTANCE
                    .showForgetWordButtonMessage(this.owner.getParentActivity(),
                            this.owner.getLocalizer(),
                            () -> {
                                // Marking the hint before forgetting sends every later press
                                // straight to the else branch, so the message is not shown again.
                                this.owner.getHintManager().setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
                                this.owner.presenter.forgetWord(this.owner.translate);
                            });
        } else {
            this.owner.presenter.forgetWord(this.owner.translate);
        }
    }
}
