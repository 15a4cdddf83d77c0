/*
 * Matching game. Each round shows a block of words and their translations, each list shuffled on
 * its own, and the user selects one word and one translation in either order. Once both are
 * selected, check judges every round record with the selected word against the selected
 * translation. When all records in the block are matched, the next block is prepared, or control
 * passes to the next game after the last block.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;
import android.util.Log;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PairItPresenter extends GameBasePresenter {
	private final GameType type = GameType.PAIR_IT;
	
	/**
	 * The current selection pair; check does nothing until both sides are set.
	 */
	private IWord currSelWord  = null;
	private IWord currSelTrans = null;
	
	/**
	 * Records judged in the current round; cleared by prepareRound.
	 */
	private final Set<IRecord> checked_records = new HashSet<IRecord>();
	/**
	 * Distinct records answered correctly; the round is complete when this set is as large as
	 * roundRecords.
	 */
	private final Set<IRecord> correct_records = new HashSet<IRecord>();
	
	private void check(){
		if(currSelWord==null || currSelTrans==null)
			return;
		
		// Several records can share the same word, so each of them is judged against the selected
		// translation.
		Set<IRecord> records = findRecords();
		boolean matched = false;
		
		for(IRecord record : records) {
			IWord translate = getTranslate(record);
			if (translate.equals(currSelTrans)) {
				record.getState().setResult(true,getGameType());
				updateUserStatisticForAnswer(true);
				updateUserStatisticForRecordState(record);
				fireListener(record);
				fireSpeakListener(translate, true);
				
				Log.d(getClass().getSimpleName(), "correct translate: ["+translate+"]=["+currSelTrans+"]");
				if (!correct_records.contains(record))
					correct_records.add(record);
				
				view.checked(currSelWord,currSelTrans);
				matched = true;
				
			} else {
				// On a mismatch the selection is kept, so changing either side runs the check
				// again with the other side still selected.
				record.getState().setResult(false,getGameType());
				updateUserStatisticForAnswer(false);
				updateUserStatisticForRecordState(record);
				fireListener(record);
				Log.d(getClass().getSimpleName(), "incorrect translate: ["+translate+"]!=["+currSelTrans+"]");
			}
			
			checked_records.add(record);
			
			// Tested after each record, so completion is detected as soon as the last pair is
			// matched.
			if (correct_records.size() == roundRecords.size()) {
				if (lastIndex < getWordsSize()){
					prepareRound();
					updateViewAsync();
				}else{
					changeGame();
				}
			}
		}
		
		// Selections are cleared only after a match.
		if (matched) {
			currSelTrans = null;
			currSelWord  = null;
		}
	}
	
	private Set<IRecord> findRecords(){
		Set<IRecord> records = new HashSet<IRecord>();
		
		for(IRecord record : roundRecords){
			if (getWord(record).equals(currSelWord))
				records.add(record);
		}
		
		return records; 
	}
	
	@Override
	public GameType getGameType() {
		return type;
	}

	@Override
	protected void prepareRound() {
		clearRound();
		checked_records.clear();
		correct_records.clear();
		currSelTrans = null;
		currSelWord  = null;
		
		// Wraps back to the first word when the previous round used up the list.
		if (lastIndex>=getWordsSize()){
			lastIndex = 0;
		}
		
		// Block size is getMinWords, or whatever remains if that is fewer. With 10 words and 4
		// minimum: lastIndex 4 gives 4, lastIndex 6 gives 4 (10-6), and lastIndex 8 gives 2.
		int maxIndex = lastIndex + getMinWords() >= getWordsSize() ? getWordsSize() - lastIndex : getMinWords();
		
		List<Integer> indexes = Collections.emptyList();
		List<Integer> transIndexes = Collections.emptyList();
		boolean debugMode = PreferenceParams.getInstance().getDebugMode();
		
		// Word and translation offsets within the block are drawn separately, so the two columns
		// come out in different orders.
		if (!debugMode){
			indexes = getRandomIndexes(getMinWords(), 0, maxIndex, null);
			transIndexes = getRandomIndexes(getMinWords(), 0, maxIndex, null);
		}
		
		int indexInc = 0;
		for(int last = 0; last<maxIndex; last++ ){
			// In debug mode words are in order and translations reversed, so each match sits at a
			// predictable mirrored position.
			if (debugMode){	
				roundWords.add(getWord(last + lastIndex));
				roundTranslates.add(getTranslate(maxIndex + lastIndex - last - 1));
			}else{
				indexInc = indexes.get(last).intValue();
				roundWords.add(getWord(indexInc + lastIndex));
				
				indexInc = transIndexes.get(last).intValue();
				roundTranslates.add(getTranslate(indexInc + lastIndex));
			}

			// Records are kept in block order, whatever the display order.
			roundRecords.add(getRecord(last + lastIndex));
		}
		
		Log.d(getClass().getSimpleName(), MessageFormat.format("lastIndex={0}, max={1}, records={2}",lastIndex, maxIndex, getRecords()));
		// Moves the cursor past the block so the next round starts after it.
		lastIndex += maxIndex;
		
		RoundLog(getClass().getSimpleName());
	}

	@Override
	public void updateView() {
		view.update(roundWords, roundTranslates);
	}

	@Override
	public void wordSelected(IWord word) {
		currSelWord = word;
		check();
	}

	@Override
	public void wordUnselect(IWord word) {
		Log.d(getClass().getSimpleName(), "Unselect word. Curr "+currSelWord+" wrd "+word);
		currSelWord = null;
	}
	
	
	@Override
	public void translateSelected(IWord translate) {
		currSelTrans = translate;
		check();
	}
	
	@Override
	public void translateUnselect(IWord translate) {
		Log.d(getClass().getSimpleName(), "Unselect translate. Curr "+currSelTrans+" tr "+translate);
		currSelTrans = null;

	}

	@Override
	public void recordSelected(IRecord record) {
		
	}
}
