/*
 * Runs a typing game in which each round holds one record. The typed text is checked against the
 * record's translation through StringComparator, using the current language and visualization
 * settings. A correct answer or a give-up moves on to the next round. Records the user gave up on
 * are queued and asked again once the indexed records run out. The game ends when every index has
 * been used and the queue is empty.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.statistic.sqlite.GameType;
import android.util.Log;

import java.util.LinkedList;

public class TypeItPresenter extends GameBasePresenter
{
	private final GameType type = GameType.TYPE_IT;
	/**
	 * Records the user gave up on, asked again in order once getRecord yields null for lastIndex.
	 */
	private final LinkedList<IRecord> wrong_records = new LinkedList<IRecord>();
	private StringComparator mStringComparator = null;

	public TypeItPresenter()
	{
		super();
		mStringComparator = new StringComparator();
	}

	private boolean correctAnswer(String rightValue, String userValue)
	{
		return mStringComparator.compare(this.visualizationSettings, this.getCurrentLanguage(), rightValue, userValue);
	}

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
		else
		{
			// Reached only when the set is empty; the round then stays empty.
			Log.d(this.getClass().getSimpleName(), "currentWords " + this.getRecords() + " lastIndex " + lastIndex);
		}
		RoundLog(this.getClass().getSimpleName());
	}
	
	public void wordSelected(IWord word)
	{
	}

	public void translateSelected(IWord translate)
	{
		IRecord rec = roundRecords.get(0);
		// The user's text is trimmed here, and the comparator cleans both sides further before
		// comparing.
		boolean bResult = translate!=null?correctAnswer(roundTranslates.get(0).getWord(),translate.getWord().trim()):false;
		// A null answer means the user gave up on this record
		if (translate==null)
		{
			rec.getState().setResult(false, this.getGameType());
			updateUserStatisticForAnswer(false);
			updateUserStatisticForRecordState(rec);
			wrong_records.offerLast(rec);
			fireListener(rec);
		}

		if (bResult)
		{ 
			rec.getState().setResult(true, this.getGameType());
			updateUserStatisticForAnswer(true);
			updateUserStatisticForRecordState(rec);
			wrong_records.remove(rec);
			fireListener(rec);
			IWord word = roundWords.get(0);
			IWord translatRight = roundTranslates.get(0);
	        // Lets the view show the word with its right translation as confirmed before the next
	        // round replaces them.
	        view.checked(word, translatRight);
		}

		// A wrong answer that is not null skips all three branches, so nothing is scored and the
		// same record stays on screen for another try.
		if ((translate==null) || bResult)
		{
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
	}

	public void wordUnselect(IWord word)
	{
	}

	public void translateUnselect(IWord translate)
	{
	}

	@Override
	public void recordSelected(IRecord record)
	{
	}

	@Override
	public void updateView()
	{
		Log.d(this.getClass().getSimpleName(), "updateView [" + this.roundWords + "] [" + this.roundTranslates + "]");
		this.view.update(roundWords, roundTranslates);
	}
}
