/*
 * Presenter contract for a learning game. It holds settings, the current base and records, drives
 * speech for records, answers callbacks from the speech engine, and takes word and translation
 * selections from the view. The view is attached through setView and read back through getView as
 * IGameView; listeners added with addListener receive its results, and clearListeners drops them
 * all. Lifecycle calls and setActive or setInactive switch it on and off, and the language getters
 * expose the checking and source sides of the language pair.
 */
package com.syladex.fc.game.learn.interfaces;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.view.GameView;
import com.syladex.fc.settings.GameSettings;
import com.syladex.fc.settings.SpacedRepetitionSettings;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;

import java.util.List;
import java.util.Map;

import com.syladex.fc.tts.SpeakRequest;
import com.syladex.fc.language.Language;
import com.syladex.fc.language.LanguagePair;
import com.syladex.fc.language.LanguageIndex;
import com.syladex.fc.language.LanguageController;

public interface IGamePresenter {
	void setGameSettings(GameSettings gameSettings);

	GameSettings getGameSettings();

	List<IRecord> getCurrentRecords();

	GameType getGameType();

	boolean fireSpeakRecord(IRecord record, boolean onlyCache);

	boolean fireSpeakRecord(IRecord record, boolean onlyCache, Object tag);

	Map<GameType, FieldVisualizationType> getFieldVisualization();
	IBase getCurrentBase();

	SpacedRepetitionSettings getSpacedRepetitionSettings();

    void setSpacedRepetitionSettings(SpacedRepetitionSettings settings);

    void resume();

	void onStop();

	void onStart();

    void affectOnLearningProgress(boolean affectOnLearningProgress);

    /**
     * Returns the font modifier kept for one side of the language pair, chosen by LanguageIndex.
     */
    int getFontModifier(LanguageIndex languageIndex);

    void updateAfterSettingsChanging();

    boolean fireSpeakRecordByButton(IRecord record);

    boolean fireSpeakRecordByButton(IRecord record, Object dataTag);

    void updateFontSize(LanguageController languageController, int modifierSP);

	IRecord getCurrentRecord();

	void translateSelected(IWord word);

	void translateUnselect(IWord word);

	void wordSelected(IWord word);

	void wordUnselect(IWord word);


	void updateView();

	void addListener(IGamePresenterResultListener listener);

	void clearListeners();

	/**
	 * Receives the record now shown together with the direction of the page move that brought it.
	 */
	void recordSelected(IRecord record, PageViewMoveDirection direction);

	IGameView getView();

	void setView(GameView view);

	void fireEditCard();

	void afterEditUpdateView();

	void forgetWord(IWord mWordObject);

	void pause();

	/**
	 * Declared to throw FlashCardsException, so a caller activating a game must handle that
	 * failure.
	 */
	void setActive() throws FlashCardsException;

	boolean needRevertCards();

	void setInactive();

    int getLastIndex();

    /**
     * Speech callbacks carry the SpeakRequest and, where given, a recognition tag, so each
     * callback can be matched to the request that caused it.
     */
    void onSpeakInit(SpeakRequest request, boolean success);

    void onSpeakDone(SpeakRequest request, String recognitionTag);

    void onSpeakError(SpeakRequest request, String recognitionTag);

    void onSpeakLanguageNotSupported(SpeakRequest request, Language language);

    void sayThatAllWordsLearned();

    void onSpeakSkipped(SpeakRequest request, String recognitionTag);

	void onSpeakMuted();

	Language getLearningLanguage();

	void invalidate();

	void setCurrentBase(IBase base, IGameOption gameOption);

	Language getCheckingLanguage();
	Language getSourceLanguage();
	LanguageIndex getCheckingLanguageIndex();
	LanguageIndex getSourceLanguageIndex();
	LanguagePair getLanguagePair();

}
