/*
 * Contract for a game presenter. It receives a base and game options, drives an IGameView, reports
 * record changes and speech requests to listeners, and reacts when the user selects or unselects
 * words, translations and records.
 */
package com.syladex.fc.game.interfaces;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;

public interface IGamePresenter {

    public void addListener(IGamePresenterResultListener listener);

    public void clearListeners();

    public ILanguage getCurrentLanguage();

    public IRecord getCurrentRecord();

    public void fireSpeakWord(IRecord record, boolean speak);

    public void fireSpeakWord(IWord word, boolean speak);

    public GameType getGameType();

    public GameVisualizationSettings getGameVisualizationSettings();

    /**
     * The direction decides which side of a record is treated as the word and which as the
     * translation.
     */
    public boolean getLangDirection();

    public ILanguage getSecondLanguage();

    public IGameView getView();

    public void recordSelected(IRecord record);

    /**
     * In GameBasePresenter this needs setCurrentBase first, and it throws FlashCardsException when
     * the game has no records.
     */
    public void setActive() throws FlashCardsException;

    public void setCurrentBase(IBase currentBase, IGameOption option);

    public void setGameVisualizationSettings(GameVisualizationSettings visualizationSettings);

    public void setInactive();

    public void setView(IGameView view);

    public void translateSelected(IWord word);

    public void translateUnselect(IWord word);

    public void updateAfterSettingsChanging();

    public void wordSelected(IWord word);

    public void wordUnselect(IWord word);
}
