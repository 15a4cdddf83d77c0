/*
 * Runs a recall round that shows one record at a time, records whether the player knew it, and
 * advances either at once or after text-to-speech finishes. Missed records go into a WrongRecords
 * queue and are replayed after the main index passes the end of the record list. The game changes
 * only when both the list and the queue are used up. moveNextState is shared by callMoveNext and
 * the speech callbacks: callMoveNext resets it to NONE, and each callback checks it, so an answer
 * leads to one advance and not two.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import com.syladex.fc.app.exceptions.FlashCardsException;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.presentation.features.games.enums.MoveNextState;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.learn.view.RecallItView;
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter;
import com.syladex.fc.statistic.sqlite.GameType;

import app.tts.TtsManager;

import com.syladex.core.languages.LanguageType;

public class RecallItPresenter extends GameBaseExtPresenter {

    private final GameType type = GameType.CHECK_IT;
    /**
     * The queue is enabled, so pushes and pops take effect; it is emptied whenever a new word set
     * is built.
     */
    protected WrongRecords mWrongRecords = null;

    /**
     * True once the blur timer has spoken the current record, so callMoveNext does not speak it
     * again; clearRound and the placing of a new record reset it.
     */
    protected boolean _spokenRecord;
    protected MoveNextState moveNextState;

    public RecallItPresenter() {
        super();
        mWrongRecords = new WrongRecords(true);
        _spokenRecord = false;
        moveNextState = MoveNextState.NONE;
    }

    @Override
    public void afterEditUpdateView() {
        this.updateView();
    }

    /**
     * Speaks the record unless the timer already did, then decides how to advance. If
     * moveNextState is no longer NONE after the speak call, whatever changed it owns the advance
     * and nothing more happens here. If speech started now and the setting asks to wait, the state
     * becomes IS_STARTED and the buttons are disabled, so onSpeakDone or onStart makes the move.
     * Every other case advances at once.
     */
    public void callMoveNext(IRecord record) {
        moveNextState = MoveNextState.NONE;
        boolean _spokenWord = false;
        if (!_spokenRecord) {
            _spokenWord = this.fireSpeakRecord(record, true); // Вначале говорим слово!
        }
        //нужно проверить - изменился ли статус?
        if (moveNextState.equals(MoveNextState.NONE)) { // Если ничего не изменилось....
            // wait for the pronunciation to finish before changing the word
            if ((_spokenWord && (!_spokenRecord)) && gameSettings.getChangeWordAfterPronunciation()) {
                moveNextState = MoveNextState.IS_STARTED;
                getRecallItView().disableButtons();
            } else {
                this.moveNext();
            }
        }
    }

    @Override
    public void clearRound() {
        super.clearRound();
        _spokenRecord = false;
    }

    @Override
    public void forgetWord(IWord word) {
        //Nothing to do in this class...
    }

    @Override
    public GameType getGameType() {
        return this.type;
    }

    public RecallItView getRecallItView() {
        return (RecallItView) this.view;
    }

    /**
     * Dropping queued misses first keeps records from the previous set from being replayed in the
     * new one.
     */
    @Override
    public void makeCurrentWordSet() throws FlashCardsException {
        mWrongRecords.clear();
        super.makeCurrentWordSet();
    }

    /**
     * Setting IS_CALLED first stops later speech callbacks, which act only on NONE or IS_STARTED,
     * from advancing a second time. Example: with 10 records, lastIndex at 10 and an empty queue,
     * the game changes; with one queued miss, another round runs instead.
     */
    @Override
    public void moveNext() {
        moveNextState = MoveNextState.IS_CALLED;
        if (lastIndex >= getRecordsSize() && mWrongRecords.isEmpty()) {
            nextGame();
        } else {
            nextWord();
        }
    }

    public void nextGame() {
        this.changeGame();
    }

    public void nextWord() {
        this.prepareRound();
        this.updateView();
    }

    public void onEditCardButtonPressed() {
        fireEditCard();
    }

    /**
     * The state is set before speaking so that neither onSpeakMuted, which acts on NONE, nor
     * onSpeakDone, which acts on IS_STARTED, treats this pronunciation as the end of an answer.
     */
    public void onEndOfBlurringTimer() {
        moveNextState = MoveNextState.JUST_SAY_DO_NOT_REACT;
        if (!_spokenRecord) {
            _spokenRecord = true;
            this.fireSpeakRecord(this.getRoundRecords().get(0), true);
        }
    }

    public void onSayButtonPressed() {
        moveNextState = MoveNextState.JUST_SAY_DO_NOT_REACT;
        this.fireSpeakRecordByButton(this.getRoundRecords().get(0));
    }

    /**
     * Advances only when callMoveNext chose to wait for the pronunciation; speech from the timer
     * or the say button leaves the state elsewhere, so it is ignored here.
     */
    @Override
    public void onSpeakDone(TtsManager s, String utteranceId) {
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            moveNext();
        }
    }

    /**
     * When speech cannot happen, advancing from NONE keeps the game from waiting for a done
     * callback.
     */
    @Override
    public void onSpeakLanguageNotSupported(TtsManager s, LanguageType language) {
        if (moveNextState.equals(MoveNextState.NONE)) {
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
    public void onSpeakSkipped(TtsManager s, String utteranceID) {
        this.onSpeakDone(s, utteranceID);
    }

    /**
     * A move still waiting in IS_STARTED is completed when the presenter starts, so the round does
     * not stay stuck with its buttons disabled.
     */
    @Override
    public void onStart() {
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            moveNext();
        }
    }


    /**
     * Takes the record at lastIndex from the main list, and if that gives null, takes the head of
     * the wrong queue. Example: with 3 records and lastIndex 3, a queued record is popped,
     * lastIndex drops to 2 and is raised back to 3 below, so the next call again finds the list
     * used up and pops again. The listener is notified even when both sources are empty, and then
     * it gets null.
     */
    @Override
    public void prepareRound() {
        this.clearRound();
        if (getRecordsSize() > 0) {
            {
                IRecord selected = null;
                selected = getRecord(lastIndex);
                if (selected == null) {
                    selected = mWrongRecords.pop();  //Если ничего нет- вдруг нужно проверять ошибки....
                    if (lastIndex > 0){
                        lastIndex--; //если берём из временного массива- значит надо сдвинуть индекс!!! иначе будет дырка, так как индекс много раз инкрементировали...
                    }
                }
                fireListenerOnBeforeShow(selected);
                if (selected != null) {
                    {
                        getSourceWords().add(getSourceWord(selected));
                        getCheckingWords().add(getCheckingWord(selected));
                        getRoundRecords().add(selected);
                        _spokenRecord = false;
                        lastIndex++;
                    }
                }
            }
        }
    }

    @Override
    public void recordSelected(IRecord wordsPair, PageViewMoveDirection direction) {
        //Nothing to do in this class...
    }

    /**
     * Any non-null selection counts as recalled; a null selection is a miss and is queued for
     * replay. The statistic is stored before callMoveNext, so the result is saved before the next
     * round is prepared.
     */
    @Override
    public void translateSelected(IWord selectedWord) {
        IRecord curRecord = this.getRoundRecords().get(0);
        boolean result = selectedWord != null;
        updateStatisticRecord(curRecord, result);
        if (!result) {
            mWrongRecords.push(curRecord);
        }
        fireListenerOnAfterShow(curRecord);
        this.callMoveNext(curRecord);
    }

    @Override
    public void translateUnselect(IWord currentWord) {
        //Nothing to do in this class...
    }

    @Override
    public void updateView() {
        this.view.update(this.getSourceWords(), this.getCheckingWords());
    }
}
