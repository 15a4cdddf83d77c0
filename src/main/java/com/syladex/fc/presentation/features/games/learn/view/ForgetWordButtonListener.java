/*
 * Handles a press on the translation view's forget button. While the hint is not yet marked as
 * displayed, a press shows a message through GameViewHelper, and the word is forgotten only from
 * that message's callback. Once the hint is marked, each press forgets the current translation at
 * once.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.features.games.helpers.GameViewHelper;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;

class ForgetWordButtonListener implements IButtonPressed {
	final RecallItView recallItView;

	/**
	 * Marks the hint as displayed before forgetting, so the next press takes the direct path in
	 * pressed.
	 */
	private void pressedAction() {
		this.recallItView.getHintManager().setDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE, true);
		this.recallItView.presenter.forgetWord(recallItView.translate);
	}

	@Override
	public void pressed() {
		if (!this.recallItView.getHintManager().isDisplayed(HintManager.Types.SHOW_FORGET_WORD_BUTTON_MESSAGE)) {
			GameViewHelper _helper = GameViewHelper.INSTANCE;

			_helper.showForgetWordButtonMessage(this.recallItView.getParentActivity(), this.recallItView.getLocalizer(), () -> {
				pressedAction();
			});
			return;
		}
		this.recallItView.presenter.forgetWord(recallItView.translate);

	}

	public ForgetWordButtonListener(RecallItView recallItView) {
        this.recallItView = recallItView;
    }
}
