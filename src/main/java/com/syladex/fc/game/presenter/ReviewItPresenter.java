/*
 * Shows every record of the current set at once as a browsing round. recordSelected marks a tapped
 * record as reviewed, updates statistics, notifies listeners and speaks its translation. A null
 * selection ends the game through changeGame.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.HashSet;
import java.util.Set;

public class ReviewItPresenter extends GameBasePresenter
{
	private final GameType type = GameType.LEARN_IT;
	/**
	 * Records already counted in the current round; prepareRound clears it, so each new round can
	 * count every record again.
	 */
	private final Set<IRecord> viewit_words = new HashSet<IRecord>();
	private IRecord currentRecord = null;

	@Override
	public IRecord getCurrentRecord()
	{
		return currentRecord;
	}

	@Override
	public GameType getGameType()
	{
		return type;
	}

	@Override
	protected void prepareRound()
	{
		clearRound();
		this.viewit_words.clear();
		for (IRecord rec : this.getRecords())
		{
			roundWords.add(getWord(rec));
			roundTranslates.add(getTranslate(rec));
			roundRecords.add(rec);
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
		IRecord rec = record;
		currentRecord = rec;
		if (rec == null)
		{
	    	changeGame();
	    	return;
		}
		// Each record is counted only once per round
		if (!viewit_words.contains(rec))
		{
			viewit_words.add(rec);
			rec.getState().setResult(true, this.getGameType());
			updateUserStatisticForRecordState(rec);
			fireListener(rec);
		}
		// Speech is requested on every tap, including repeat taps that are no longer counted or
		// scored.
		this.fireSpeakListener(getTranslate(rec), true);
	}

	@Override
	public void updateView()
	{
		this.view.update(roundRecords);
	}
}
