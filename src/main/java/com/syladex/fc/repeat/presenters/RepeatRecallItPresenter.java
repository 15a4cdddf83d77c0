/*
 * Repeat mode that shows one record at a time, where the user only reports whether the word was
 * recalled: a non-null selection counts as yes and null as no. prepareRound takes the record at
 * lastIndex and advances the index. translateSelected stores the answer in the user's statistics,
 * notifies listeners, then either exits or shows the next record after the view's delay. Listener
 * bundles carry lastIndex and the word count.
 */
package com.syladex.fc.repeat.presenters;

import android.os.Bundle;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.repeat.interfaces.IRepeatPresenterResultListener;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IUserStatistic;

public class RepeatRecallItPresenter  extends RepeatBasePresenter {
    /**
     * One bundle is reused for every notification, and its two keys are overwritten each time.
     */
    private Bundle bundle = new Bundle();
    @Override
    protected void fireListenerOnAfterShow(IRecord record) {
        // After prepareRound, lastIndex already points past the shown record: the first record
        // gives RECORD_ID 0 before it is shown and 1 after it is answered.
        bundle.putInt(IRepeatPresenterResultListener.BUNDLE_ENUM.RECORD_ID.name(), lastIndex);
        bundle.putInt(IRepeatPresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name(), currentWords.size());
        for (IRepeatPresenterResultListener listener : resultListeners) {
            listener.onAfterShow(record, bundle);
        }
    }

    @Override
    protected void fireListenerOnBeforeShow(IRecord record) {
        bundle.putInt(IRepeatPresenterResultListener.BUNDLE_ENUM.RECORD_ID.name(), lastIndex);
        bundle.putInt(IRepeatPresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name(), currentWords.size());
        for (IRepeatPresenterResultListener listener : resultListeners) {
            listener.onBeforeShow(record, bundle);
        }
    }

    @Override
    protected void prepareRound() {
        clearRound();
        if (getWordsSize() > 0) {
            // Runs once; break skips filling the round when getRecord returns null, though
            // listeners have already been given that null.
            do {
                IRecord record = getRecord(lastIndex);
                fireListenerOnBeforeShow(record);

                if (record == null) {
                    break;
                }

                roundWords.add(getWord(record));
                roundTranslates.add(getTranslate(record));
                roundRecords.add(record);

                lastIndex++;
            } while (false);
        }

        RoundLog(this.getClass().getSimpleName());
    }
    @Override
    public void translateSelected(IWord selected) {
        // Expects prepareRound to have put a record in the round; an empty round makes get(0)
        // throw.
        IRecord record = roundRecords.get(0);
        boolean answer_yes = (null != selected);
        IUserStatistic statistic = getCurrentBase().getEntireDataBase().getCurrentUserStatistic();
        // In repeat mode a miss only resets progress and the record is stored as REPEATED. In
        // learning mode a hit marks it learned, and its resulting status picks LEARNED or
        // LEARNING.
        if (isRepeatMode) {
            if (answer_yes == false){
                record.getState().resetOnlyProgress();
            }
            statistic.setAnswerRepeat(answer_yes, currentBase.getLanguagePair());
            statistic.setRecordState(record, IUserStatistic.STATUS.REPEATED, currentBase.getLanguagePair());
        } else {
            if (answer_yes == false){
                record.getState().resetOnlyProgress();
            } else {
                record.getState().setLearned();
            }
            statistic.setAnswer(answer_yes, currentBase.getLanguagePair());
            IUserStatistic.STATUS status = (record.getState().getStatus() == IState.STATUS.HAVE_LEARNED)
                    ? IUserStatistic.STATUS.LEARNED
                    : IUserStatistic.STATUS.LEARNING;
            statistic.setRecordState(record, status, currentBase.getLanguagePair());
        }
        fireListenerOnAfterShow(record);

        do {
            // At the end of the list, repeat mode notifies exit and prepares no further round;
            // learning mode rebuilds the list from index 0 and continues.
            if (lastIndex >= getWordsSize()) {
                if (isRepeatMode) {
                    fireListenerOnExit();
                    break;
                }

                lastIndex = 0;
                makeCurrentWordSet();
            }

            prepareRound();
            updateViewAsync();
        } while (false);
    }

    @Override
    public void updateView() {
        view.update(roundWords, roundTranslates);
    }
}
