/*
 * Runs a matching game: each round lays out up to getMinWords() consecutive records from lastIndex
 * as two columns, and the user picks one item from each. check compares the parent record ids of
 * the two picks. A match is spoken and moveNext then adds it to correct_records. A mismatch marks
 * both columns, disables the buttons and clears them 700 ms later. Once every round record is
 * matched, the next block is built, or changeGame runs when the list is exhausted. currSelWord,
 * currSelTrans, correct_records, lastIndex and moveNextState are shared across these steps and the
 * speech callbacks.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.presentation.features.games.enums.MoveNextState;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.learn.interfaces.IGamePresenterResultListener;
import com.syladex.fc.presentation.features.games.learn.view.PairItView;
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter;
import com.syladex.fc.statistic.sqlite.GameType;

import app.tts.TtsManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syladex.core.languages.LanguageType;

public class PairItPresenter extends GameBaseExtPresenter {
	protected final GameType type = GameType.PAIR_IT;

	protected IWord currSelWord = null;
	protected IWord currSelTrans = null;

	protected MoveNextState moveNextState = MoveNextState.NONE;

	/**
	 * Records matched in the current round; as a set it does not count a repeated match twice, and
	 * its size against the round size decides when the round is done.
	 */
	protected final Set< IRecord > correct_records = new HashSet<IRecord>();

	public PairItPresenter() {
		super();
	}

	@Override
	public GameType getGameType() {
		return this.type;
	}

	public PairItView getPairItView(){
		return ( PairItView ) this.view;
	}
	
	public LanguageType getNativeLanguage(){
		return getPreferenceParams().getNativeLanguage();
	}

	@Override
	public void forgetWord(IWord wordView) {
		// in this test option is not avaliable
	}

	@Override
	public void recordSelected(IRecord recordView, PageViewMoveDirection direction) {
		// in this test option is not avaliable
	}

	@Override
	public void prepareRound(){
		clearRound();
		correct_records.clear();
		
		currSelTrans = null;
		currSelWord = null;

		// Wraps to the start when prepareRound runs after every block has been shown.
		if ( lastIndex >= getRecordsSize() ){
			lastIndex = 0; // reset index of words if we see all words
		}

		int totalResultWords = 0;
		
		// Sizes the block: with 10 records and 4 minimum words, lastIndex 4 gives 4 and lastIndex
		// 8 gives the remaining 2.
		if ( lastIndex + getMinWords() >= getRecordsSize() ){
			totalResultWords = getRecordsSize() - lastIndex;
		} else {
			totalResultWords = getMinWords();
		}
				
		boolean debugMode = this.getPreferenceParams().getDebugMode();
		
		// Fired with no record, before the columns are filled and before lastIndex advances.
		fireListenerOnBeforeShow( null );

		List< Integer > words = null, translations = null;
		
		if ( debugMode == false ){
			// Two separate calls draw random offsets within the block; each is added to lastIndex
			// below to order one column.
			words = getRandomIndexes( getMinWords(), 0, totalResultWords, null );
			translations = getRandomIndexes( getMinWords(), 0, totalResultWords, null );
		} else {
			// Debug mode skips the draws: the first column follows block order and the second runs
			// in reverse, so lastIndex 4 with 3 records gives 4, 5, 6 against 6, 5, 4.
			words = Collections.emptyList();
			translations = words;
		}
		
		for( int i = 0; i < totalResultWords; i++ ){
			int currentIndex = lastIndex + i;

			// word card
			if( needRevertCards() ) {
				if( debugMode ) {
					getSourceWords().add( getSourceWord( currentIndex ) );
					getCheckingWords().add( getCheckingWord( lastIndex + totalResultWords - i - 1 ) );
				} else {
					getSourceWords().add( getSourceWord( words.get( i ) + lastIndex ) );
					getCheckingWords().add( getCheckingWord( translations.get( i ) + lastIndex ) );
				}
			} else {
				if( debugMode ) {
					getSourceWords().add( getCheckingWord( currentIndex ) );
					getCheckingWords().add( getSourceWord( lastIndex + totalResultWords - i - 1 ) );
				} else {
					getSourceWords().add( getCheckingWord( words.get( i ) + lastIndex ) );
					getCheckingWords().add( getSourceWord( translations.get( i ) + lastIndex ) );
				}
			}

			// Round records stay in block order whatever the column order, so moveNext can compare
			// their count with correct_records.
			getRoundRecords().add( getRecord( lastIndex + i ) );
		}

		lastIndex += totalResultWords;
	}

	public void callMoveNext( IRecord lastRecord ) {
		this.moveNextState = MoveNextState.NONE;
		
		// Resetting to NONE first lets a speech callback that runs inside fireSpeakRecord call
		// moveNext itself; the state then reads IS_CALLED and no second advance happens here.
		boolean callerResult = fireSpeakRecord( lastRecord, true );
		if ( this.moveNextState.equals( MoveNextState.NONE ) ) {
			if( callerResult ) {
				if ( this.gameSettings.getChangeWordAfterPronunciation() ){
					this.moveNextState = MoveNextState.IS_STARTED;
					
					// we should disable buttons until word change
					getPairItView().disableButtons();
					return;
				}
				
				moveNext();
			} else {
				moveNext();
			}
		}
	}

	@Override
	public void translateSelected(IWord translation) {
		currSelTrans = translation;
		
		check();
	}
	
	@Override
	public void wordSelected(IWord wordView ) {
		currSelWord = wordView;
		
		check();
	}
	
	public void check(){
		if ( currSelWord == null || currSelTrans == null ){
			// it is normal situation, wait user to select another word or translation
			return;
		}

		IRecord currentWordRecord = (IRecord) currSelWord.getParent();
		IRecord currentTranslationRecord = (IRecord) currSelTrans.getParent();

		// A pair matches when both picks come from the same record, compared by id.
		boolean isEqual = currentWordRecord.getId() == currentTranslationRecord.getId();
		
		updateStatisticRecord( currentWordRecord, isEqual );

		if ( isEqual ){
			correctPairSelected();
			callMoveNext( currentWordRecord );
		} else {
			notCorrectPairSelected();
		}

		// Both listener events fire after every complete pair, matched or not, with the word's
		// record.
		fireListenerOnBeforeShow( currentWordRecord );
		fireListenerOnAfterShow( currentWordRecord );
	}
	
	@Override
	public void wordUnselect(IWord wordView ) {
		currSelWord = null;
	}

	@Override
	public void translateUnselect( IWord trW ){
		currSelTrans = null;
	}

	@Override
	public void moveNext(){
		// Expects currSelWord and currSelTrans still set from check, since the matched record is
		// taken from currSelWord and both are passed to the view before being cleared.
		this.moveNextState = MoveNextState.IS_CALLED;
		getPairItView().enableButtons();
		
		correct_records.add( ( IRecord ) currSelWord.getParent() );
		this.view.checked( currSelWord, currSelTrans );
		
		currSelTrans = null;
		currSelWord = null;
		
		// Only a fully matched round moves on: to the next block while lastIndex is short of the
		// record count, otherwise to another game.
		if ( correct_records.size() == getRoundRecords().size() ){
			if ( lastIndex < getRecordsSize() ) {
				nextWord();
			} else {
				nextGame();
			}
		}
	}

	@Override
	public boolean needRevertCards() {
		Map< GameType, FieldVisualizationType > views = getFieldVisualization();
		if ( views.containsKey( GameType.PAIR_IT ) && views.get( GameType.PAIR_IT ).equals( FieldVisualizationType.IMAGE ) ){
			return true;
		}
		
		return false;
	}

	public void nextGame(  ){
		changeGame();
	}
	
	public void nextWord() {
		prepareRound();
		updateView();
	}
	
	public void correctPairSelected(){
		PairItView pairItView = ( PairItView ) this.view;
		pairItView.makeTranslationsCorrect();
		pairItView.makeWordsCorrect();
	}
	
	public void notCorrectPairSelected(){
		PairItView pairItView = getPairItView();
		pairItView.makeTranslationsNotCorrect();
		pairItView.makeWordsNotCorrect();
		pairItView.disableButtons();
		
		// reset state of 2 pair buttons
		getView().getParentActivity().runOnUiThread( () -> schedulePairReset( pairItView ) );
	}

	/**
	 * Runs on the main looper 700 ms later, clearing both picks, unchecking both columns and
	 * re-enabling the buttons that notCorrectPairSelected disabled.
	 */
	private void schedulePairReset( PairItView pairItView ){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currSelTrans = null;
				currSelWord = null;

				pairItView.uncheckWords();
				pairItView.uncheckTranslations();

				pairItView.enableButtons();
			}
		}, 700);
	}

	@Override
	public void updateView() {
		this.view.update( getSourceWords(), getCheckingWords() );
	}
	
	@Override
	public void onStart() {
		if( moveNextState.equals( MoveNextState.IS_STARTED ) ) {
			moveNext();
		}
	}

	@Override
	public void onSpeakLanguageNotSupported(TtsManager speaker, LanguageType language) {
		if ( moveNextState.equals( MoveNextState.NONE ) ) {
			moveNext();
		}
	}

	@Override
	public void onSpeakSkipped(TtsManager speaker, String text) {
		onSpeakDone( speaker, text );
	}

	@Override
	public void onSpeakMuted( ) {
		if ( moveNextState.equals( MoveNextState.NONE ) ) {
			moveNext();
		}
	}
	
	@Override
	public void onSpeakDone(TtsManager speaker, String text) {
		if( moveNextState.equals( MoveNextState.IS_STARTED ) ) {
			moveNext();
		}
	}
	
	/**
	 * Returns null when the word has no language. Otherwise, if the setting for the view's
	 * GameTypeMode is true, it returns true for native-language words; if the setting is false, it
	 * returns true for the rest.
	 */
	public Boolean showImage( IWord word ){
		Boolean result = null;
		
		LanguageType wl = word.getLanguage();
		
		GameTypeMode gameTypeMode = this.view.getGameTypeMode();
		if ( wl != null ){
			if( this.gameSettings.getPairItImageNativeSide().get( gameTypeMode ) ) {
				LanguageType nwl = this.getNativeLanguage();
				result = wl.code == nwl.code;
			} else {
				LanguageType nwl = this.getNativeLanguage();
				result = wl.code != nwl.code;
			}
		}
		
		return result;
	}

	@Override
	public void invalidate() {
    	// lastIndex is moved back over the current block, so this rebuilds the current block.
    	lastIndex -= getRoundRecords().size();
    	// prepareRound also clears correct_records and the picks, so matches already made in the
    	// block are lost and, outside debug mode, the columns are drawn again.
    	nextWord();
	}

    @Override
    public void afterEditUpdateView(){
        this.updateView();
    }

    @Override
	public void fireListenerOnBeforeShow( IRecord rec ){
		// RECORD_ID counts progress as block start plus pairs matched: with lastIndex 8, a source
		// column of 4 words and 1 match it is 8 - 4 + 1 = 5.
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.RECORD_ID.name(), this.lastIndex - this.getSourceWords().size() + this.correct_records.size() );
		// The shared mBundle is overwritten before every notification, so its values are only
		// current during the listener call.
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name(), this.currentRecords.size() );
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.CHECKED_BY.name(), this.getCheckedBy().getId() );
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.WORD_SELECTION_MODE.name(), this.getWordSelectionMode().getValue() );

		for ( IGamePresenterResultListener listener: this.resultListeners ) {
			listener.onBeforeShow( rec, this.mBundle );
		}
	}
	
	@Override
	public void fireListenerOnAfterShow( IRecord rec ){
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.RECORD_ID.name(), this.lastIndex - this.getSourceWords().size() + this.correct_records.size() );
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name(), this.currentRecords.size() );
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.CHECKED_BY.name(), this.getCheckedBy().getId() );
		this.mBundle.putInt( IGamePresenterResultListener.BUNDLE_ENUM.WORD_SELECTION_MODE.name(), this.getWordSelectionMode().getValue() );

		for ( IGamePresenterResultListener listener: this.resultListeners ) {
			listener.onAfterShow( rec, this.mBundle );
		}
	} 
	
}
