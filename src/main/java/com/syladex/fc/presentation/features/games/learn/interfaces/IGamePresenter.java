/*
 * Contract between a learning-game screen, its host and the speech engine: the view reports word
 * and translation picks, the host drives lifecycle calls, and speech callbacks report back on
 * records the presenter asked to speak. The two presenters shown keep a lastIndex cursor into the
 * current records and build each round from it. They push the resulting source and checking word
 * lists to the view through updateView, then advance on moveNext or change game when the records
 * run out.
 */
package com.syladex.fc.presentation.features.games.learn.interfaces;

import com.syladex.fc.app.exceptions.FlashCardsException;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings;
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.view.GameView;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IGameOption;

import app.tts.TtsManager;

import java.util.List;
import java.util.Map;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public interface IGamePresenter {
	public void addListener( IGamePresenterResultListener listener  );
	
	public void resume();

	public void pause();
	
	public void fireEditCard();
	
	public void affectOnLearningProgress( boolean affect );
	
	public void sayThatAllWordsLearned();

	public void clearListeners();

	public void forgetWord( IWord word );

	/**
	 * In the presenters shown, picks drive scoring: GuessItPresenter judges a translation at once,
	 * while PairItPresenter stores it and checks only once a word is also selected.
	 */
	public void translateSelected( IWord trW );

	public void translateUnselect( IWord trW );
	
	public void recordSelected( IRecord record, PageViewMoveDirection direction );

	/**
	 * User has selected word
	 * @param wordView
	 */
	public void wordSelected( IWord wordView );
    /**
     * deactivate selected word
     * @param wordView
     */
    public void wordUnselect( IWord wordView );

	public void setInactive();

	public void setActive()  throws FlashCardsException;

	/**
	 * The presenters shown use onStart to finish a move that was left waiting for pronunciation.
	 */
	public void onStart();
	
	public void onStop();
	
	/**
	 * PairItPresenter implements this by moving lastIndex back over the current block and
	 * rebuilding it.
	 */
	public void invalidate();
	
	/**
	 * PairItPresenter returns true when PAIR_IT is set to IMAGE visualization, which decides which
	 * side of each record fills which column.
	 */
	public boolean needRevertCards();
	
	public void onSpeakInit( TtsManager speaker, boolean success );

	/**
	 * The presenters shown read true as speech having started; if the settings ask to change word
	 * after pronunciation, they then wait for onSpeakDone instead of advancing.
	 */
	public boolean fireSpeakRecord( IRecord record, boolean skipSettingLang );

	public boolean fireSpeakRecord( IRecord record, boolean skipSettingLang, Object state );
	
	public boolean fireSpeakRecordByButton( IRecord record );
	
	public boolean fireSpeakRecordByButton( IRecord record, Object state );

	public void onSpeakDone( TtsManager speaker, String text );

	public void onSpeakSkipped( TtsManager speaker, String text );

	public void onSpeakLanguageNotSupported( TtsManager speaker, LanguageType language );

	public void onSpeakError( TtsManager speaker, String text );
	
	public void onSpeakMuted(  );
	
	public void setCurrentBase( IBase base, IGameOption gameOption );
	
	public IBase getCurrentBase();

	public int getLastIndex();

	public IGameView getView();

	public void setView( GameView view );

	public Map< GameType, FieldVisualizationType > getFieldVisualization();

	public GameType getGameType();

	void updateFontSize( LanguageType language, int fontSizeNew );

	public LanguagePair2 getLanguagePair();
	
	public SpacedRepetitionSettings getSpacedRepetitionSettings();

	public void setSpacedRepetitionSettings(SpacedRepetitionSettings spacedRepetitionSettings );

	public GameSettings getGameSettings();

	public void setGameSettings(GameSettings gameSettings);
	
	public LanguageType getSourceLanguage();

	public LanguageType getCheckingLanguage();

	public LanguageType getLearningLanguage();
	
	public IndexType getSourceLanguageIndex();

	public IndexType getCheckingLanguageIndex();
	
	public int getFontModifier( IndexType languageSide );

	public int getFontModifier( LanguageType language );

	public void updateView();

	public void afterEditUpdateView();

	public List< IRecord > getCurrentRecords();

	public IRecord getCurrentRecord();

	public void updateAfterSettingsChanging();
}
