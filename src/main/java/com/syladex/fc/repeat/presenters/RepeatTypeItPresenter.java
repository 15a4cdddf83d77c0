/*
 * Repeat mode where the user types the translate of one shown record. The trimmed text is compared
 * with the expected translate through StringComparator, using the visualization settings and the
 * translate-side language. Rounds are built as in the recall mode, with lastIndex advanced per
 * record and a reused bundle sent to listeners. A typed miss resets progress, is recorded, and
 * leaves the same round in place. A match or a null selection moves on to the next record, or at
 * the end of the list either exits or starts again from the beginning.
 */
package com.syladex.fc.repeat.presenters;

import android.os.Bundle;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.presenter.StringComparator;
import com.syladex.fc.repeat.interfaces.IRepeatPresenterResultListener;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.statistic.sqlite.IUserStatistic;

import java.util.LinkedList;

public class RepeatTypeItPresenter extends RepeatBasePresenter{
    private Bundle bundle = new Bundle();
    private final GameType type = GameType.TYPE_IT;
    private final LinkedList<IRecord> wrong_records = new LinkedList<>();
    private StringComparator mStringComparator = new StringComparator();

    private boolean correctAnswer(String translate, String answer){
        // Returns true when StringComparator judges the typed answer equal to the expected
        // translate under the current settings.
        return mStringComparator.compare(visualizationSettings, getCurrentLanguage(), translate, answer);
    }

    @Override
    protected void fireListenerOnAfterShow(IRecord record) {
        // RECORD_ID is lastIndex, which already points past the record shown by prepareRound.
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
    protected void makeCurrentWordSet(){
        super.makeCurrentWordSet();
    }
    @Override
    protected void prepareRound() {
        clearRound();
        if (getWordsSize() > 0){
            do{
                // A null record still reaches the before-show listeners; then break leaves the
                // round empty.
                IRecord record = getRecord(lastIndex);
                fireListenerOnBeforeShow(record);
                if (record == null){
                    break;
                }
                roundWords.add(getWord(record));
                roundTranslates.add(getTranslate(record));
                roundRecords.add(record);
                lastIndex++;
            }while(false);
        }

        RoundLog(this.getClass().getSimpleName());
    }

    @Override
    public void translateSelected(IWord selected) {
        // Expects a prepared round; an empty round makes get(0) throw.
        IRecord record = roundRecords.get(0);
        // A null selection becomes an empty answer, and only non-null selections are compared with
        // the translate.
        String answer = (null != selected) ?  selected.getWord().trim() : "";
        boolean remind = false;
        boolean answer_yes = false;
        if (null != selected) {
            String translate = roundTranslates.get(0).getWord();
            remind = correctAnswer(translate, answer);
        }
        IUserStatistic statistic = getCurrentBase().getEntireDataBase().getCurrentUserStatistic();
        do {
            // set correct answer
            if (selected != null){
                // Statistics count a non-null submission as a yes answer only when the typed
                // text matched.
                answer_yes = remind;
            }
            if (answer_yes == false){
                record.getState().resetOnlyProgress();
            }
            // A match tells the view which word and translate pair to mark as checked.
            if (remind) {
                view.checked(roundWords.get(0), roundTranslates.get(0));
            }
            if (isRepeatMode) {
                statistic.setAnswerRepeat(answer_yes, currentBase.getLanguagePair());
                statistic.setRecordState(record, IUserStatistic.STATUS.REPEATED, currentBase.getLanguagePair());
            } else {
                // Only hits call setLearned; misses already had their progress reset above.
                if (answer_yes) {
                    record.getState().setLearned();
                }

                statistic.setAnswer(answer_yes, currentBase.getLanguagePair());
                IUserStatistic.STATUS status = (record.getState().getStatus() == IState.STATUS.HAVE_LEARNED)
                        ? IUserStatistic.STATUS.LEARNED
                        : IUserStatistic.STATUS.LEARNING;
                statistic.setRecordState(record, status, currentBase.getLanguagePair());
            }
        } while (false);

        fireListenerOnAfterShow(record);

        do {
            // A typed miss stops here: lastIndex and the round stay unchanged, so the same record
            // is kept for another try.
            if ((!remind) && (null != selected)){
                break;
            }

            // Otherwise the next record is shown after the view's delay; at the end of the list,
            // repeat mode exits and learning mode rebuilds the list from index 0.
            if (lastIndex < getWordsSize()) {
                prepareRound();
                updateViewAsync();
            } else {
                if (isRepeatMode) {
                    fireListenerOnExit();
                } else {
                    lastIndex = 0;
                    makeCurrentWordSet();
                    prepareRound();
                    updateViewAsync();
                }
            }
        }while(false);
    }

    @Override
    public void updateView() {
        view.update(roundWords, roundTranslates);
    }
}
