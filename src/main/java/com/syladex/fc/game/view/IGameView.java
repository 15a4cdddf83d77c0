/*
 * Declares what a game screen offers its presenter. It covers a title, activation with pre and
 * post hooks, updates from records or word lists, marking a checked pair, and change-game timing.
 */
package com.syladex.fc.game.view;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;

import java.util.Collection;
import java.util.List;

public interface IGameView {

	public String getTitle();
	public void destroy();
	public void activate();
	public void deactivate();
	public void checked(IWord originalId, IWord translateId);
	public boolean changeGameCheck();
	public void update(Collection<IRecord> items);
	public void update(List<IWord> originals, List<IWord> translate );
	public int getChangeGameDelay();
	public void onPreActivate();
	public void onPostActivate();
}
