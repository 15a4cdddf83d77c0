/*
 * Multiple-choice game. Each round shows the word of the record at lastIndex together with several
 * candidate translations taken from the word list. Choosing the right one records success and
 * moves to the next record, or hands over to the next game after the last record. A wrong choice
 * records failure and leaves the round on screen. It uses the round lists and the lastIndex cursor
 * shared with GameBasePresenter.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.util.GameHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GuessItPresenter extends GameBasePresenter {
	private final GameType type = GameType.SELECT_IT;

	
	/**
	 * The candidate count is the smaller of getMinWords and the word count. For example, 4 and 10
	 * give 4, and 4 and 3 give 3. In debug mode one slot is taken off before that comparison and
	 * lastIndex is put in the set passed to getRandomIndexes.
	 */
	private List<Integer> getRoundTranslateInx(){
		int minTrWords = getMinWords();
		Set<Integer> unicWords = new HashSet<Integer>(1);
		//add first translate item always for debug purposes
		if (PreferenceParams.getInstance().getDebugMode()){
			minTrWords--;
			unicWords.add(lastIndex);
		}
		
		int trSize = (getWordsSize()<minTrWords?getWordsSize():minTrWords);
		
		return getRandomIndexes(trSize, 0, getWordsSize(),unicWords);
	}
	
	@Override
	public GameType getGameType() {
		return type;
	}

	@Override
	public void wordSelected(IWord word) {
	}

	@Override
	public void wordUnselect(IWord word) {
	}
	
	@Override
	protected void prepareRound() {
		clearRound();
		
		List<Integer> trInx = getRoundTranslateInx();
		
		// Once the cursor has passed the last word, the round stays cleared and empty.
		if (lastIndex >= getWordsSize()) {
			return;
		}
		
		final IRecord unselRec = getRecord(lastIndex);
		roundRecords.add(unselRec);
		final IWord unselTr = getTranslate(unselRec);
		final IWord unselW = getWord(unselRec);
		roundWords.add(unselW);

		// Tracks whether the correct translation happened to be drawn among the candidates.
		boolean exist = false;

		for (Integer trIndx : trInx) {
			final IWord word = getTranslate(trIndx);
			roundTranslates.add(word);
			if (exist == false) {
				exist = word.equals(unselTr);
			}
		}
		
		// Debug mode appends the correct translation as an extra item. Otherwise, if it was not
		// drawn, it overwrites a randomly chosen candidate so the round always contains it.
		if (PreferenceParams.getInstance().getDebugMode()){
			roundTranslates.add(getTranslate(unselRec));
		} else if(exist == false) {
			int replIndex = GameHelper.getRandom(0, roundTranslates.size()); 
			roundTranslates.set(replIndex, getTranslate(unselRec));
		}
		
		// Moves the cursor so the next round asks for the following record.
		lastIndex++;
			
		RoundLog(getClass().getSimpleName());
	}

	@Override
	public void updateView() {
		view.update(roundWords, roundTranslates);
	}

	@Override
	public void translateSelected(IWord translate) {
		// The round holds a single record, so index 0 is the word being asked.
		IRecord record = roundRecords.get(0);
		IWord correctTranslate = getTranslate(record);
		if (correctTranslate.equals(translate)) {
			record.getState().setResult(true,getGameType());
			updateUserStatisticForAnswer(true);
			updateUserStatisticForRecordState(record);
			fireListener(record);
			fireSpeakListener(getTranslate(record), true);
			
			// Only a correct answer advances; after a wrong one the same round stays so the user
			// can try again.
			if (lastIndex < getWordsSize()) {
				prepareRound();
				updateViewAsync();
			}else{
				changeGame();
			}
		} else {
			record.getState().setResult(false,getGameType());
			updateUserStatisticForAnswer(false);
			updateUserStatisticForRecordState(record);
			fireListener(record);
		}
	}
	
	@Override
	public void translateUnselect(IWord translate) {
		
	}

	@Override
	public void recordSelected(IRecord record) {
		
	}
}
