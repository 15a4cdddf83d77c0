/*
 * Runs a recall drill that shows one record at a time; translateSelected counts a non-null word as
 * recalled and null as not, and the game moves on in both cases. Records not recalled go into
 * mWrongRecords and are replayed once getRecord(lastIndex) yields null. After each answer the
 * record is spoken unless it was already spoken this round when the blurring timer ran out, and
 * the game then advances at once or waits for onSpeakDone, as moveNextState directs. moveNext
 * changes game when the main pass is done and the replay queue is empty.
 */
package com.syladex.fc.game.learn.presenter;

import P2.Utterance;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter;
import com.syladex.fc.game.enums.MoveNextState;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.learn.view.RecallItView;
import com.syladex.fc.statistic.sqlite.GameType;

import z2.Language;

public class RecallItPresenter extends GameBaseExtPresenter {

    private final GameType type = GameType.CHECK_IT;
    protected WrongRecords mWrongRecords = null;
    /**
     * Set when the blurring timer has spoken the round's record, so callMoveNext does not speak it
     * again; cleared with each round.
     */
    protected boolean _spokenRecord = false;
    protected MoveNextState moveNextState = MoveNextState.NONE;

    public RecallItPresenter() {
        super();
        mWrongRecords = new WrongRecords(true);
    }

    @Override
    public void onStart() {
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            moveNext();
        }
    }

    @Override
    public void onSpeakMuted() {
        if (moveNextState.equals(MoveNextState.NONE)) {
            moveNext();
        }
    }

    @Override
    public void onSpeakSkipped(Utterance utterance, String text) {
        onSpeakDone(utterance, text);
    }

    @Override
    public void onSpeakLanguageNotSupported(Utterance utterance, Language language) {
        if (moveNextState.equals(MoveNextState.NONE)) {
            moveNext();
        }
    }

    @Override
    public void onSpeakDone(Utterance utterance, String text) {
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            moveNext();
        }
    }

    @Override
    protected void clearRound() {
        super.clearRound();
        _spokenRecord = false;
    }

    @Override
    public GameType getGameType() {
        return type;
    }

    public RecallItView getRecallItView() {
        return (RecallItView) view;
    }

    @Override
    protected void makeCurrentWordSet() throws FlashCardsException {
        // Replay queue is emptied whenever the word set is rebuilt, so no record carries over from
        // the previous set.
        mWrongRecords.clear();
        super.makeCurrentWordSet();
    }

    @Override
    public void recordSelected(IRecord rec, PageViewMoveDirection moveDirection) {

    }

    @Override
    protected void prepareRound() {
        clearRound();
        if (getRecordsSize() > 0) {
            IRecord newRecord = getRecord(lastIndex);
            // Main pass exhausted: a record not recalled is replayed, and the decrement cancels
            // the increment below so lastIndex stays at the record count.
            if (newRecord == null) {
                newRecord = mWrongRecords.pop();
                if (lastIndex > 0) {
                    lastIndex--;
                }
            }
            fireListenerOnBeforeShow(newRecord);
            if (newRecord != null) {
                getSourceWords().add(getSourceWord(newRecord));
                getCheckingWords().add(getCheckingWord(newRecord));
                getRoundRecords().add(newRecord);
                _spokenRecord = false;
                lastIndex++;
            }
        }
    }

    @Override
    public void translateSelected(IWord checkingWord) {
        IRecord current = getRoundRecords().get(0);
        // Unlike a wrong choice in a multiple-choice round, a failure here still advances after
        // being queued.
        boolean _result = checkingWord != null;
        updateStatisticRecord(current, _result);
        if (!_result) {
            mWrongRecords.push(current);
        }
        fireListenerOnAfterShow(current);
        callMoveNext(current);
    }

    @Override
    public void translateUnselect(IWord word) {
    }

    protected void callMoveNext(IRecord record) {
        moveNextState = MoveNextState.NONE;
        boolean _speacked = false;
        // Already spoken by the timer, so _speacked stays false and the game advances without
        // waiting.
        if (!_spokenRecord) {
            _speacked = fireSpeakRecord(record, true);
        }
        if (moveNextState.equals(MoveNextState.NONE)) {
            if (_speacked && !_spokenRecord) {
                if (gameSettings.getChangeWordAfterPronunciation()) {
                    moveNextState = MoveNextState.IS_STARTED;
                    getRecallItView().disableButtons();
                } else {
                    moveNext();
                }
            } else {
                moveNext();
            }
        }
    }

    @Override
    protected void moveNext() {
        moveNextState = MoveNextState.IS_CALLED;
        if (lastIndex >= getRecordsSize() && mWrongRecords.isEmpty()) {
            nextGame();
        } else {
            nextWord();
        }
    }

    protected void nextGame() {
        changeGame();
    }

    protected void nextWord() {
        prepareRound();
        updateView();
    }

    @Override
    public void afterEditUpdateView() {
        updateView();
    }

    @Override
    public void updateView() {
        view.update(getSourceWords(), getCheckingWords());
    }

    @Override
    public void forgetWord(IWord word) {
    }

    public void onEndOfBlurringTimer() {
        // A state that no speech callback reacts to, so this utterance cannot trigger an advance.
        moveNextState = MoveNextState.JUST_SAY_DO_NOT_REACT;
        if (!_spokenRecord) {
            _spokenRecord = true;
            fireSpeakRecord(getRoundRecords().get(0), true);
        }
    }

    public void onSayButtonPressed() {
        // Speaks regardless of _spokenRecord and leaves it unchanged, so the answer will still be
        // spoken afterwards.
        moveNextState = MoveNextState.JUST_SAY_DO_NOT_REACT;
        fireSpeakRecordByButton(getRoundRecords().get(0));
    }

    public void onEditCardButtonPressed() {
        fireEditCard();
    }
}
