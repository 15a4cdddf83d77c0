package com.syladex.fc.repeat.interfaces;

import com.syladex.fc.base.sqlite.IWord;

import java.util.List;

public interface IRepeatView {

    /**
     * The method should activate view
     * The lifecycle is called before update method
     */
    void activate();
    /**
     * Method call after activate and update methods
     */
    void onPostActivate();
    /**
     * This is the initial wait in ms before the next round. After it, changeGameCheck is polled
     * every 100 ms until it returns true.
     */
    int getChangeGameDelay();
    boolean changeGameCheck();
    void update(List<IWord> words, List<IWord> translates);
    void invalidate();
    void checked(IWord word, IWord translate);
}
