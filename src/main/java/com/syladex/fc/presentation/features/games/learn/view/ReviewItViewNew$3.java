/*
 * Handles the forget-word button of the review game. pressed() acts only when the view shows that
 * button, the adapter exists and the current page is a DataItem. While the hint is not yet marked
 * displayed, it shows an explanatory message and defers the forget through a CallbackRunnable with
 * index 1, which later calls onForgetWordConfirmed. After that, presses forget the word straight
 * away.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.features.games.helpers.GameViewHelper;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;

class ReviewItViewNew$3 implements IButtonPressed {

    final ReviewItViewNew view;

    public ReviewItViewNew$3(ReviewItViewNew view) {
        this.view = view;
    }

    // Runs once the user has confirmed the forget-word message.
    public static void onForgetWordConfirmed(ReviewItViewNew$3 listener, ReviewItPagerAdapter.DataItem dataItem) {
        listener.markHintAndForget(dataItem);
    }

    private void markHintAndForget(ReviewItPagerAdapter.DataItem dataItem) {
        // The hint is marked before forgetting, so the next press skips the message and takes the
        // direct branch.
        view.getHintManager().setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
        view.presenter.forgetWord(dataItem.getWord());
    }

    @Override
    public void pressed() {
        if (!view.getShowForgetWordButton()) return;
        if (null != view.adapter) {
            ReviewItPagerAdapter.Item item = view.adapter.getInfo(view.pager.getCurrentItem());
            if (item instanceof ReviewItPagerAdapter.DataItem) {
                ReviewItPagerAdapter.DataItem dataItem = (ReviewItPagerAdapter.DataItem) item;
                if (!view.getHintManager().isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
                    GameViewHelper.INSTANCE.showForgetWordButtonMessage(view.getParentActivity(), view.getLocalizer(),
                            new CallbackRunnable(this, dataItem, 1));
                } else {
                    view.presenter.forgetWord(dataItem.getWord());
                }
            }
        }
    }
}
