/*
 * Runs a multiple-choice quiz in which each round shows one record's source word next to candidate
 * checking words drawn at random from the whole record set, with the correct word placed among
 * them. A correct pick speaks the record through callMoveNext and then advances, either at once
 * or, when the change-after-pronunciation setting is on, from onSpeakDone. A wrong pick flashes
 * that button for 700 ms and pushes the record into mWrongRecords, which prepareRound draws from
 * once getRecord(lastIndex) yields null. moveNextState links the speech callbacks to callMoveNext,
 * and moveNext changes game when lastIndex has passed the record count and no wrong records
 * remain.
 */
package com.syladex.fc.game.learn.presenter;

import P2.Utterance;

import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter;
import com.syladex.fc.game.enums.MoveNextState;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.learn.view.GuessItView;
import com.syladex.fc.helpers.GameHelper;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import z2.Language;

public class GuessItPresenter extends GameBaseExtPresenter {

    private final GameType type = GameType.SELECT_IT;
    /**
     * Records answered wrongly, replayed after the main pass by prepareRound.
     */
    protected WrongRecords mWrongRecords = null;
    /**
     * NONE is set just before speaking, IS_STARTED means an advance is waiting for speech to end,
     * and IS_CALLED means moveNext has run.
     */
    protected MoveNextState moveNextState = MoveNextState.NONE;

    public GuessItPresenter() {
        super();
        mWrongRecords = new WrongRecords(true);
    }

    @Override
    public void onStart() {
        // Resumes an advance that was parked waiting for speech, so it is not lost if onStart
        // comes first.
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            moveNext();
        }
    }

    @Override
    public void onSpeakMuted() {
        // If this arrives while callMoveNext is still inside fireSpeakRecord (state NONE), it
        // advances here, and callMoveNext's own check then sees IS_CALLED and does nothing.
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
        // Advances only when callMoveNext parked the advance; other states ignore the callback.
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            moveNext();
        }
    }

    @Override
    public GameType getGameType() {
        return type;
    }

    public GuessItView getGuessItView() {
        return  (GuessItView)view;
    }

    @Override
    public void recordSelected(IRecord rec, PageViewMoveDirection moveDirection) {

    }

    @Override
    protected void prepareRound() {
        clearRound();
        if (getRecordsSize() > 0) {
            List<Integer> roundTranslateInx = getRoundTranslateInx();
            IRecord newRecord = getRecord(lastIndex);
            // Main pass exhausted, so a wrongly answered record is replayed; the decrement cancels
            // the increment below, e.g. with 5 records lastIndex goes 5 to 4 and back to 5, so
            // moveNext keeps checking the wrong records; the guard keeps it from going negative.
            if (newRecord == null) {
                newRecord = mWrongRecords.pop();
                if (lastIndex > 0) {
                    lastIndex--;
                }
            }
            // Listeners are notified even when both sources are empty and newRecord is null.
            fireListenerOnBeforeShow(newRecord);
            if (newRecord != null) {
                getRoundRecords().add(newRecord);
                IWord translate = getCheckingWord(newRecord);
                getSourceWords().add(getSourceWord(newRecord));
                boolean isContains = false;
                // Fills the candidates from the random indexes, noting whether the correct
                // translation is already among them.
                for (Integer i : roundTranslateInx) {
                    IWord elm = getCheckingWord(i);
                    getCheckingWords().add(elm);
                    if (!isContains) {
                        isContains = elm.equals(translate);
                    }
                }

                if (!isContains) {
                    // The correct word was not drawn, so it overwrites the candidate in a random
                    // slot.
                    int inx = GameHelper.getRandom(0, getCheckingWords().size());
                    getCheckingWords().set(inx, getCheckingWord(newRecord));
                }
                lastIndex++;
            }
        }
    }

    private List<Integer> getRoundTranslateInx() {
        // Asks for min(record count, getMinWords()) indexes over the whole set with an empty
        // blacklist, so the current record may or may not be drawn; prepareRound handles both
        // cases.
        int round_words = getMinWords();
        Set<Integer> blackList = new HashSet<Integer>(1);
        return getRandomIndexes(Math.min(getRecordsSize(), round_words), 0, getRecordsSize(), blackList);
    }

    @Override
    public void translateSelected(IWord checkingWord) {
        // A round holds a single record, so index 0 is the one on screen.
        IRecord current = getRoundRecords().get(0);
        IWord _checkingWord = getCheckingWord(current);
        boolean _result = _checkingWord.equals(checkingWord);
        updateStatisticRecord(current, _result);
        if (_result) {
            correctOptionSelected(checkingWord);
            callMoveNext(current);
        } else {
            notCorrectOptionSelected(checkingWord);
            // The record stays on screen for another try and is also queued for replay later.
            mWrongRecords.push(current);
        }
        fireListenerOnAfterShow(current);
    }

    protected void correctOptionSelected(IWord checkingWord) {
        getGuessItView().updateButtonState(checkingWord, true);
    }

    protected void notCorrectOptionSelected(IWord checkingWord) {
        getGuessItView().updateButtonState(checkingWord, false);
        getGuessItView().disableButtons();

        // Resets the wrong button and re-enables input after 700 ms on the main looper.
        getView().getParentActivity().runOnUiThread(() -> {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGuessItView().resetButtonState(checkingWord);
                    getGuessItView().enableButtons();
                }
            }, 700L);
        });
    }

    @Override
    public void translateUnselect(IWord word) {
    }

    protected void callMoveNext(IRecord record) {
        // Reset before speaking so a speech callback fired during fireSpeakRecord can advance by
        // itself.
        moveNextState = MoveNextState.NONE;
        boolean _speacked = fireSpeakRecord(record, true);
        if (moveNextState.equals(MoveNextState.NONE)) {
            if (_speacked) {
                // Waits for onSpeakDone; disabling the buttons stops another answer from being
                // given in the meantime.
                if (gameSettings.getChangeWordAfterPronunciation()) {
                    moveNextState = MoveNextState.IS_STARTED;
                    getGuessItView().disableButtons();
                } else {
                    moveNext();
                }
            } else {
                moveNext();
            }
        }
    }

    @Override
    protected void moveNext(){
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
}
