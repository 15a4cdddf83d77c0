/*
 * Calls a repeat view makes on its presenter: speak a word, judge a selected word, and read the
 * language pair, display settings and current record.
 */
package com.syladex.fc.repeat.interfaces;

import com.syladex.fc.base.sqlite.ILanguage;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.data.GameVisualizationSettings;

public interface IRepeatPresenter {
    void fireSpeakWord(IWord word, boolean isFirstLang);
    void translateSelected(IWord selectedWord);
    ILanguage getCurrentLanguage();
    ILanguage getSecondLanguage();
    GameVisualizationSettings getGameVisualizationSettings();
    IRecord getCurrentRecord();
}
