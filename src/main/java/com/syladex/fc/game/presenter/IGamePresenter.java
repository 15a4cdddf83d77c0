/*
 * Declares the contract between a game screen and its game logic. A word base and game option are
 * set, and records, words and translations are reported as selected or unselected. Listeners
 * receive record state changes, and the presenter is bound to an IGameView and switched active or
 * inactive.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.view.IGameView;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;

public interface IGamePresenter  {
	public void setCurrentBase(IBase base, IGameOption gameOption);
	public IBase getCurrentBase();
	public void recordSelected(IRecord record);
	public void wordSelected(IWord word);
	public void wordUnselect(IWord word);
	public void translateSelected(IWord translate);
	public void translateUnselect(IWord translate);
	public void addListener(IGamePresenterResultListener listener);
	public void clearListeners();
	public void setView(IGameView view);
	public IGameView getView();
	public boolean getLangDirection();
	public GameType getGameType();
	public void setActive() throws FlashCardsException;
	public void setInactive();
}
