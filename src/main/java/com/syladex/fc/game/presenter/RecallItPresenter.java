/*
 * Runs a recall game with one record per round. prepareRound puts a single record into the round
 * lists, and translateSelected scores it, requeues it if missed, and then either prepares the next
 * round or ends the game. Records are taken in index order first and then from the queue of missed
 * ones. The game finishes only once lastIndex has reached the set size and no missed record is
 * waiting.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.LinkedList;

public class RecallItPresenter extends GameBasePresenter
{
	private final GameType type = GameType.CHECK_IT;
	/**
	 * Missed records waiting to be asked again, in the order they were missed; emptied whenever a
	 * new word set is built.
	 */
	private final LinkedList<IRecord> wrong_records = new LinkedList<IRecord>();

	@Override
	public GameType getGameType()
	{
		return type;
	}

	@Override
	protected void makeCurrentWordSet() throws FlashCardsException
	{
		wrong_records.clear();
		super.makeCurrentWordSet();
	}
	
	@Override
	protected void prepareRound()
	{
		clearRound();
		if (this.getWordsSize() > 0)
		{
			// When getRecord yields null for lastIndex, the oldest missed record is used instead;
			// lastIndex still advances, so it stays at or above the set size and the end check in
			// translateSelected keeps holding.
			IRecord rec = this.getRecord(lastIndex);
			if (rec == null)
			{
				rec = wrong_records.pollFirst();
			}
			if (rec != null)
			{
				roundWords.add(getWord(rec));
				roundTranslates.add(getTranslate(rec));
				roundRecords.add(rec);
				lastIndex++;
			}
		}
		RoundLog(this.getClass().getSimpleName());
	}

	@Override
	public void wordSelected(IWord word)
	{
	}

	@Override
	public void translateSelected(IWord word)
	{
		IRecord rec = roundRecords.get(0);
		// Any non-null word counts as a correct answer and null counts as a miss; nothing is
		// compared here.
		boolean bResult = word!=null;
		rec.getState().setResult(bResult, this.getGameType());
		updateUserStatisticForAnswer(bResult);
		updateUserStatisticForRecordState(rec);
		if (bResult)
		{
			wrong_records.remove(rec);
		}
		else
		{
			wrong_records.offerLast(rec);
		}
		fireListener(rec);
		if (lastIndex>=this.getWordsSize() && wrong_records.isEmpty())
		{
	    	changeGame();
		}
		else
		{
			prepareRound();
			this.updateViewAsync();
		}
	}

	@Override
	public void translateUnselect(IWord word)
	{
	}

	@Override
	public void wordUnselect(IWord word)
	{
	}

	@Override
	public void recordSelected(IRecord record)
	{
	}

	@Override
	public void updateView()
	{
		this.view.update(roundWords, roundTranslates);
	}

}
