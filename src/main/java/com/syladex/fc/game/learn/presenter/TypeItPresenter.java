/*
 * Drives a typing game in which each round shows one record, the user types its translation, and
 * StringEqualityChecker compares the answer. A wrong answer starts a view animation, after which
 * the state becomes wrong_answer. The user can then claim to be right, which credits the answer,
 * or try again, which queues the record in WrongRecords. Giving up records a failure, queues the
 * record and shows it again at once through mLastRecordGiveUp. moveNextState coordinates advancing
 * with the speech callbacks, so a round can wait for pronunciation to finish.
 */
package com.syladex.fc.game.learn.presenter;

import P2.Utterance;

import U2.StringHelper;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.exception.FlashCardsException;
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter;
import com.syladex.fc.game.enums.MoveNextState;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.enums.TypeItState;
import com.syladex.fc.game.learn.auxiliary.StringEqualityChecker;
import com.syladex.fc.game.learn.view.TypeItView;
import com.syladex.fc.preferences.HintManager;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IState;

import z2.Language;
import z2.LanguagePair;
import z2.LanguageIndex;

public class TypeItPresenter extends GameBaseExtPresenter {
    protected final GameType type = GameType.TYPE_IT;
    /**
     * Records answered wrongly or given up, replayed after the main sequence; created enabled and
     * cleared in makeCurrentWordSet.
     */
    protected WrongRecords mWrongRecords = null;
    /**
     * Record just given up on; prepareRound uses it once and resets it to null.
     */
    protected IRecord mLastRecordGiveUp = null;
    /**
     * waited accepts typed checks; wrong_answer and surrender decide what the right and try-again
     * buttons do.
     */
    protected TypeItState _state = TypeItState.waited;
    /**
     * IS_CALLED once moveNext has run, IS_STARTED while waiting for pronunciation to finish, NONE
     * otherwise.
     */
    protected MoveNextState moveNextState = MoveNextState.NONE;

    public TypeItPresenter() {
        super();
        mWrongRecords = new WrongRecords(true);
    }

    public enum UserIsRight {
        FIRST_TRY, AFTER_RIGHT_BUTTON
    }

    public TypeItView getTypeItView() {
        return (TypeItView)view;
    }

    @Override
    public GameType getGameType() {
        return type;
    }

    @Override
    protected void moveNext() {
        moveNextState = MoveNextState.IS_CALLED;
        // Example: with 5 records and lastIndex 5, the game changes only if no wrong record is
        // queued; otherwise the next round pops one.
        if (lastIndex < getRecordsSize() || !mWrongRecords.isEmpty()) {
            tryWordAgain();
        } else {
            nextGame();
        }
    }

    protected void nextGame() {
        changeGame();
    }

    @Override
    public void recordSelected(IRecord mCurrentRecord, PageViewMoveDirection direction) {
        ; //not used
    }

    @Override
    public void wordSelected(IWord word) {
        ; //not used
    }

    @Override
    public void wordUnselect(IWord word) {
        ; //not used
    }

    @Override
    public void forgetWord(IWord current_word) {
        // prepareRound adds at most one record, so index 0 is the shown record; it is sent back to
        // the zero box with a false quality and taken out of the wrong queue so it is not
        // replayed.
        IRecord record = getRoundRecords().get(0);
        IState state = record.getState();
        state.updateQuality(false); //Force setting quality to false;
        state.resetOnlyProgress();
        state.setBox(record.getEntireDataBase().getBoxes().getZeroBox());
        state.save();

        if (mWrongRecords.contains(record)) {
            mWrongRecords.remove(record);
        }

        moveNext();
    }

    @Override
    public void translateSelected(IWord translation) {
        ; //not used
    }

    @Override
    public void translateUnselect(IWord translation) {
        ; //not used
    }

    @Override
    public void updateView() {
        _state = TypeItState.waited;
        view.update(getSourceWords(), getCheckingWords());
    }

    @Override
    public void afterEditUpdateView() {
        // In wrong_answer the view keeps the wrong-answer display and the state is left as it is;
        // otherwise this behaves like updateView.
        if (_state == TypeItState.wrong_answer) {
            if (this.view instanceof TypeItView) {
                ((TypeItView) this.view).updateInWrongAnswerMode(getSourceWords(), getCheckingWords());
            }
            return;
        }

        _state = TypeItState.waited;
        view.update(getSourceWords(), getCheckingWords());
    }

    @Override
    public LanguageIndex getSourceLanguageIndex() {
        // When asking in the learning language is enabled and the pair contains the native
        // language, the native language's index is used; otherwise the base choice applies.
        if (gameSettings.getTypeItAskLeaningLanguage()) {
            LanguagePair pair = getLanguagePair();
            if (!pair.isEmpty()) {
                Language nativeLanguage = preferenceParams.getNativeLanguage();
                if (pair.contains(nativeLanguage)) {
                    return pair.getIndex(nativeLanguage);
                }
            }
        }
        return super.getSourceLanguageIndex();
    }

    @Override
    public LanguageIndex getCheckingLanguageIndex() {
        if (gameSettings.getTypeItAskLeaningLanguage()) {
            LanguagePair pair = getLanguagePair();
            if (!pair.isEmpty()) {
                Language nativeLanguage = preferenceParams.getNativeLanguage();
                if (pair.contains(nativeLanguage)) {
                    // Returns the same native index as the source side, marked with withAsk(true).
                    return pair.getIndex(nativeLanguage).withAsk(true);
                }
            }
        }
        return super.getCheckingLanguageIndex();
    }

    @Override
    public boolean needRevertCards() {
        // True only when the override above picked a source index other than the base class's,
        // compared by reference.
        return getSourceLanguageIndex() != super.getSourceLanguageIndex();
    }

    @Override
    protected void makeCurrentWordSet() throws FlashCardsException {
        // Wrong records from the previous set are dropped before a new set is built.
        mWrongRecords.clear();
        super.makeCurrentWordSet();
    }

    protected void tryWordAgain() {
        prepareRound();
        updateView();
    }

    @Override
    protected void prepareRound() {
        clearRound();
        if (getRecordsSize() > 0) {
            IRecord lastRecord = null;

            // Order of choice: the record just given up on, then the record at lastIndex, then the
            // oldest queued wrong record. Both replay paths step lastIndex back, never below 0, so
            // the lastIndex++ below does not skip an unshown record. Example: after record 2 is
            // shown, lastIndex is 3; giving up takes it to 2, the record is shown again, and it
            // returns to 3, so record 3 comes next.
            if (mLastRecordGiveUp != null) {
                lastRecord = mLastRecordGiveUp;
                mLastRecordGiveUp = null;
                if (lastIndex > 0) {
                    lastIndex--;
                }
            }

            if (lastRecord == null) {
                lastRecord = getRecord(lastIndex);
            }
            // When getRecord returns null, the oldest wrong record is popped instead.
            if (lastRecord == null) {
                lastRecord = mWrongRecords.pop();
                if (lastIndex > 0) {
                    lastIndex--;
                }
            }

            // Called even when lastRecord is still null, which happens when the queue is empty or
            // disabled.
            fireListenerOnBeforeShow(lastRecord);
            if (lastRecord != null) {
                getSourceWords().add(getSourceWord(lastRecord));
                getCheckingWords().add(getCheckingWord(lastRecord));
                getRoundRecords().add(lastRecord);
                lastIndex++;
            }
        }
    }

    public void onCheckButtonPressed(String userTypedString) {
        switch (_state) {
            case waited:
                // Text is checked only in waited and only when non-empty; the other states ignore
                // the button.
                if (!userTypedString.isEmpty()) {
                    checkTranslation(userTypedString);
                }
                break;
            case wrong_answer:
            case surrender:
                break;
        }
    }

    public void onRightButtonPressed() {
        // Until the hint is marked as displayed, the button only shows the message;
        // onRightButtonFirstDialogHintShowed then marks it and may credit the answer.
        if (!hintManager.isDisplayed(HintManager.Types.RIGHT_BUTTON_IN_TYPE_IT_GAME_HINT)) {
            getTypeItView().showRightButtonMessage();
        } else {
            switch (_state) {
                case wrong_answer:
                    userIsRight();
                    break;
                case waited:
                case surrender:
                    break;
            }
        }
    }

    protected void callMoveNext(IRecord record) {
        // moveNextState is reset first so that a speak callback that calls moveNext during
        // fireSpeakRecord leaves it at IS_CALLED, and no second advance happens below. If speech
        // started and the setting asks to change words after pronunciation, IS_STARTED defers
        // advancing to onSpeakDone.
        moveNextState = MoveNextState.NONE;
        final boolean speakCalled = fireSpeakRecord(record, true);

        if (MoveNextState.NONE.equals(moveNextState)) {
            if (speakCalled) {
                if (gameSettings.getChangeWordAfterPronunciation()) {
                    this.moveNextState = MoveNextState.IS_STARTED;
                } else {
                    moveNext();
                }
            } else {
                moveNext();
            }
        }
    }

    public void onRightButtonFirstDialogHintShowed(boolean dontShowAgain, boolean hideMessage) {
        if (dontShowAgain) {
            hintManager.setDisplayed(HintManager.Types.RIGHT_BUTTON_IN_TYPE_IT_GAME_HINT, true);
        }

        if (hideMessage) {
            userIsRight();
        }
    }

    public void onShowButtonPressed() {
        // Shows and speaks the expected word; the record is penalized only if try-again is then
        // pressed, through userSurrendered.
        _state = TypeItState.surrender;
        getTypeItView().setTranslateText(getCheckingWords().get(0));
        getTypeItView().enableState(_state);
        fireSpeakRecord(getRoundRecords().get(0), true);
    }

    public void onTryAgainPressed(String userTypedString) {
        switch (_state) {
            // Try-again after a wrong answer restores the prompt, clears the shown translation,
            // queues the record for replay and returns to waited for another attempt.
            case wrong_answer:
                getTypeItView().setWordText(getSourceWords().get(0));
                getTypeItView().setTranslateText(null);
                translationIsFinallyWrong();
                enableState(TypeItState.waited);
                break;
            case surrender:
                userSurrendered();
                break;
            case waited:
                break;
        }
    }

    public void endOfEditFieldAnimation() {
        if (_state.equals(TypeItState.surrender)) {
            getTypeItView().enableState(_state);
            getTypeItView().showSyladexKeyboardMessage();
        }
    }

    public void onEndOfWrongTranslationAnimation(String userAnswer) {
        // Called by the view once the wrong-answer animation ends; no statistic is written here.
        _state = TypeItState.wrong_answer;

        getTypeItView().setTranslateTextWithWrongAnswer(getCheckingWords().get(0), userAnswer);
        getTypeItView().enableState(_state);
        fireSpeakRecord(getRoundRecords().get(0), true);
    }

    @Override
    public void onSpeakDone(Utterance utterance, String text) {
        // Advances only when callMoveNext deferred to pronunciation and the user has not since
        // entered another state.
        if (MoveNextState.IS_STARTED.equals(moveNextState) && _state.equals(TypeItState.waited)) {
            moveNext();
        }
    }

    @Override
    public void onSpeakSkipped(Utterance utterance, String title) {
        onSpeakDone(utterance, title);
    }

    @Override
    public void onSpeakLanguageNotSupported(Utterance utterance, Language language) {
        // Advances only while moveNextState is NONE and the state is waited, so a callback fired
        // during callMoveNext's speak request advances the game; moveNext then sets IS_CALLED and
        // callMoveNext does not advance again.
        if (MoveNextState.NONE.equals(moveNextState) && _state.equals(TypeItState.waited)) {
            moveNext();
        }
    }

    @Override
    public void onSpeakMuted() {
        if (MoveNextState.NONE.equals(moveNextState) && _state.equals(TypeItState.waited)) {
            moveNext();
        }
    }

    public void checkTranslation(String userAnswer) {
        // Only the trimmed answer is compared; the untrimmed text goes to the wrong-answer
        // animation.
        if (checkTranslationString(userAnswer.trim())) {
            translationIsRight(UserIsRight.FIRST_TRY);
        } else {
            translationIsWrong(userAnswer);
        }
    }

    public void translationIsRight(UserIsRight userIsRightType) {
        IRecord record = getRoundRecords().get(0);

        updateStatisticRecord(record, true);
        fireListenerOnAfterShow(record);

        // A first-try answer may wait for pronunciation through callMoveNext, while an answer
        // credited with the right button advances at once.
        if (userIsRightType == UserIsRight.FIRST_TRY) {
            callMoveNext(record);
        } else if (userIsRightType == UserIsRight.AFTER_RIGHT_BUTTON) {
            moveNext();
        }
    }

    public void translationIsWrong(String userAnswer) {
        ((TypeItView) view).showWrongTranslateAnimation(userAnswer);
    }

    public void translationIsFinallyWrong() {
        IRecord record = getRoundRecords().get(0);
        // WrongRecords does not queue a record that is already waiting.
        mWrongRecords.push(record);
    }

    public void userIsRight() {
        enableState(TypeItState.waited);
        getTypeItView().setTranslateText(null);
        translationIsRight(UserIsRight.AFTER_RIGHT_BUTTON);
    }

    public void userSurrendered() {
        IRecord record = getRoundRecords().get(0);
        // Penalizes the record, then sets mLastRecordGiveUp so that the rebuilt round shows it
        // again at once; it is also queued for a later replay.
        updateStatisticRecord(record, false);

        mLastRecordGiveUp = record;

        mWrongRecords.push(record);
        fireListenerOnAfterShow(record);
        tryWordAgain();
    }

    protected boolean checkTranslationString(String translation) {
        if (!StringHelper.instance.isNotEmpty(translation)) return false;
        // Compares with the first checking word, passing the checking and source languages and the
        // game settings to the checker.
        return StringEqualityChecker.getInstance().equal(gameSettings,
                getCheckingLanguage(), getSourceLanguage(), getCheckingWords().get(0).getWord(), translation.trim());
    }

    private void enableState(TypeItState state) {
        this._state = state;
        getTypeItView().enableState(_state);
    }
}
