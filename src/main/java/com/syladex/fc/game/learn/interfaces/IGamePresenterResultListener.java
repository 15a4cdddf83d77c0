/*
 * Receives the presenter's results: edit, exit, purchase and change-game requests, plus hooks
 * before and after each record is shown. Extra data travels in a Bundle whose keys are named by
 * BUNDLE_ENUM.
 */
package com.syladex.fc.game.learn.interfaces;

import android.os.Bundle;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.interfaces.ISpeakable;

public interface IGamePresenterResultListener extends ISpeakable {
	enum BUNDLE_ENUM {
		RECORD_ID,
		ALL_WORDS,
		CHECKED_BY,
		WORD_SELECTION_MODE
	}
	void onEditCard();

	void onAfterShow(IRecord record, Bundle bundle);

	void onExit(Bundle bundle);

	void onPurchase();

    void onAskForChangeGame();

	void onBeforeShow(IRecord recordId, Bundle bundle);
}
