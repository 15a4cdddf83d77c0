/*
 * Runs a multiple-choice round: one record's source word is shown beside checking words drawn from
 * random record positions, with the correct one swapped in if the draw missed it. A right pick
 * marks the button, speaks the record and advances. A wrong pick marks the button, locks all
 * buttons for 700 ms and pushes the record onto mWrongRecords, which prepareRound draws from once
 * getRecord(lastIndex) returns null. moveNextState links speech callbacks to advancing: NONE while
 * callMoveNext decides, IS_STARTED while waiting for pronunciation, IS_CALLED once moveNext has
 * run.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.presentation.features.games.enums.MoveNextState;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.helpers.GameHelper;
import com.syladex.fc.presentation.features.games.learn.view.GuessItView;
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter;
import com.syladex.fc.statistic.sqlite.GameType;

import app.tts.TtsManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.syladex.core.languages.LanguageType;

public class GuessItPresenter extends GameBaseExtPresenter {
	private final GameType type = GameType.SELECT_IT;

	protected WrongRecords mWrongRecords = null;

	protected MoveNextState moveNextState = MoveNextState.NONE;

	public GuessItPresenter() {
		super();

		this.mWrongRecords = new WrongRecords( true );
	}

	@Override
	public GameType getGameType() {
		return this.type;
	}
	
	public GuessItView getGuessItView(){
		return ( GuessItView ) this.view;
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
	public void translateUnselect(IWord wordView) {
		// in this test option is not avaliable
	}

	
	/**
	 * Draws min(record count, getMinWords()) positions in 0..record count; with 10 records and 4
	 * minimum words that is 4 positions, each naming a record whose checking word becomes an
	 * option.
	 */
	private List< Integer > getRoundTranslateInx(){
		int wordCount = getMinWords();
		Set< Integer > randSet = new HashSet< Integer >( 1 );

		return getRandomIndexes( Math.min( getRecordsSize(), wordCount ), 0, getRecordsSize(), randSet );
	}

	@Override
	public void prepareRound(){
		clearRound();

		if ( getRecordsSize() > 0 ){
			List< Integer > randTransIndexes = getRoundTranslateInx();

			IRecord roundRecord = getRecord( lastIndex );
			// Past the end of the list the round asks a queued wrong record; the decrement cancels
			// the lastIndex++ below, so lastIndex stays at the end and later rounds keep draining
			// mWrongRecords.
			if ( roundRecord == null ){
				roundRecord = mWrongRecords.pop();
				if ( lastIndex > 0 ){
					lastIndex--;
				}
			}
			
			// Listeners are told before the null check, so they also hear about a round that has
			// no record.
			fireListenerOnBeforeShow( roundRecord );
			
			if ( roundRecord != null ){
				// word card
				getRoundRecords().add( roundRecord );

				// translation buttons
				IWord correctWord = getCheckingWord( roundRecord );

				// action button
				getSourceWords().add( getSourceWord( roundRecord ) );

				boolean isCorrectInList = false;
				for ( Integer ind : randTransIndexes ) {
					IWord currentWord = getCheckingWord( ind );
					getCheckingWords().add( currentWord );
					
					if (!isCorrectInList){
						isCorrectInList = currentWord.equals( correctWord );
					}
				}

				// When no drawn option matches, one random slot is overwritten so the answer is
				// present; options from records 2, 5 and 7 while asking record 9 get one of them
				// replaced by record 9's word.
				if (!isCorrectInList){
					int correctPosition = GameHelper.getRandom( 0, getCheckingWords().size() );
					getCheckingWords().set( correctPosition, getCheckingWord( roundRecord ) );
				}
				
				lastIndex++;
			}
		}
	}

	/**
	 * Resetting to NONE first lets a speech callback fired during fireSpeakRecord call moveNext
	 * itself; the state then reads IS_CALLED and this method does not advance a second time.
	 */
	public void callMoveNext( IRecord lastRecord ) {
		this.moveNextState = MoveNextState.NONE;
		
		boolean callerResult = fireSpeakRecord( lastRecord, true );
		if ( this.moveNextState.equals( MoveNextState.NONE ) ) {
			if( callerResult ) {
				if ( this.gameSettings.getChangeWordAfterPronunciation() ){
					this.moveNextState = MoveNextState.IS_STARTED;
					
					// we should disable buttons until word change
					getGuessItView().disableButtons();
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
		// prepareRound adds one record per round to getRoundRecords, read here at position 0.
		final IRecord roundRecord = getRoundRecords().get( 0 );

		boolean isCorrect = getCheckingWord( roundRecord ).equals( translation );

		// Statistics count every pick, so a wrong answer is recorded before the record is queued
		// for another try.
		updateStatisticRecord( roundRecord, isCorrect );
		
		if ( isCorrect ) {
			correctOptionSelected( translation );
			callMoveNext( roundRecord );
		} else {
			notCorrectOptionSelected( translation );
			mWrongRecords.push( roundRecord );
		}
		
		fireListenerOnAfterShow( roundRecord );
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
	public void onSpeakMuted(  ) {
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
	
	@Override
	public void moveNext() {
		this.moveNextState = MoveNextState.IS_CALLED;

		// The game ends only when the cursor has passed every record and no wrong answer is still
		// queued.
		if ( lastIndex >= getRecordsSize() && mWrongRecords.isEmpty() ){
			nextGame();
		} else {
			nextWord();
		}
	}
	
	public void nextGame(  ){
		changeGame();
	}

	public void nextWord() {
		prepareRound();
		updateView();
	}
	
	public void correctOptionSelected( IWord correctSelected ){
		getGuessItView().updateButtonState( correctSelected, true );
	}
	
	public void notCorrectOptionSelected( IWord notCorrectSelected ){
		getGuessItView().updateButtonState( notCorrectSelected, false );
		getGuessItView().disableButtons();

		final IWord hintWord = notCorrectSelected;

		// reset state of button first
		getView().getParentActivity().runOnUiThread( () -> scheduleWordReset( hintWord ) );

	}
	
	/**
	 * Runs on the main looper 700 ms later, restoring the wrong button and re-enabling the buttons
	 * that notCorrectOptionSelected disabled.
	 */
	private void scheduleWordReset( IWord hintWord ){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// reset state of button first
				getGuessItView().resetButtonState(hintWord);

				// enable all buttons again
				getGuessItView().enableButtons();
			}
		}, 700);
	}

    @Override
    public void afterEditUpdateView(){
        this.updateView();
    }
}
