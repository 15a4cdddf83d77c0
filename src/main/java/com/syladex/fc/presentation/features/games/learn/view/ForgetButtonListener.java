/*
 * Handles a press of the forget button in the review game: when the view allows the button and the
 * pager's current page has item data, the press either goes through a one-time explanatory message
 * or asks the presenter to forget the page's word directly.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.features.games.helpers.GameViewHelper;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;

class ForgetButtonListener implements IButtonPressed {

    final ReviewItView reviewItView;

    public ForgetButtonListener(ReviewItView reviewItView) {
        this.reviewItView = reviewItView;
    }

    @Override
    public void pressed() {
        if (reviewItView.getShowForgetWordButton()) {
            ReviewItFragmentAdapter adapter = reviewItView.adapter;
            if (adapter != null) {
                ReviewItFragmentAdapter.ItemData data = adapter.getInfo(reviewItView.pager.getCurrentItem());
                if (data != null) {
                    // Until this hint is marked as displayed, the message is shown with forgetWord
                    // as its callback; forgetWord marks the hint, so later presses skip the
                    // message.
                    if (!reviewItView.getHintManager().isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
                        GameViewHelper.INSTANCE.showForgetWordButtonMessage(reviewItView.getParentActivity(), reviewItView.getLocalizer(), () -> forgetWord(data));
                    } else {
                        reviewItView.presenter.forgetWord(data.getWord());
                    }
                }
            }
        }
    }

    /**
     * Marks the hint before forgetting the word, so a second press never shows the message again.
     */
    void forgetWord(ReviewItFragmentAdapter.ItemData data) {
        reviewItView.getHintManager().setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
        reviewItView.presenter.forgetWord(data.getWord());
    }
}
