package com.syladex.fc.presentation.features.games.learn.interfaces;

import android.os.Bundle;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.interfaces.ISpeakable;

public interface IGamePresenterResultListener extends ISpeakable {
	/**
	 * Keys for the ints put into the bundle passed to onBeforeShow and onAfterShow. name() is used
	 * as the key, so renaming a constant changes the key.
	 */
	public enum BUNDLE_ENUM{
		RECORD_ID,
		ALL_WORDS,
		CHECKED_BY,
		WORD_SELECTION_MODE
	}

	/**
	 * After user changed card and before displaying it
	 * @param currentRecord - card to display
	 */
	public void onBeforeShow( IRecord currentRecord, Bundle bundle );
	/**
	 * After user changed card and after displaying it
	 * @param currentRecord - card to display
	 */
	public void onAfterShow( IRecord currentRecord, Bundle bundle );
	
	public void onEditCard();
	
	public void onPurchase();
	
	/**
	 * После нажатия кнопки выход
	 */
	public void onExit( Bundle bundle );
	
	/**
	 * Lets the host offer a switch to another game.
	 */
	public void onAskForChangeGame();
}
