/*
 * View driven by a game presenter. GameBasePresenter calls activate and then onPostActivate when a
 * game starts. Before a game change it calls onPreActivate, waits getChangeGameDelay milliseconds,
 * then polls changeGameCheck from a background thread.
 */
package com.syladex.fc.game.interfaces;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;

import java.util.Collection;
import java.util.List;

public interface IGameView {
    public void checked(IWord word, IWord translate);

    public int getChangeGameDelay();

    public String getTitle();

    public void update(Collection<IRecord> list);

    public void update(List<IWord> words, List<IWord> translates);

    public void activate();

    public void onPreActivate();

    public boolean changeGameCheck();

    public void onPostActivate();

    public void deactivate();

    public void destroy();

    public void invalidate();
}
