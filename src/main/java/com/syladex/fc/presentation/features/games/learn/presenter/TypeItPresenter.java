/*
 * Runs a typing round in which the player types the translation of one record at a time, and a
 * string equality checker judges the answer. _state decides which buttons act: waited,
 * wrong_answer or surrender. A wrong answer plays an animation and then waits for the right
 * button, which accepts the answer anyway, or the try-again button, which records a miss.
 * Surrender shows the answer and then repeats the same record. Misses are queued in WrongRecords
 * and replayed after the main list, and the game changes when both are used up.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import com.syladex.fc.app.exceptions.FlashCardsException;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.features.games.enums.MoveNextState;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.enums.TypeItState;
import com.syladex.fc.presentation.features.games.learn.view.TypeItView;
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.statistic.sqlite.IState;

import app.tts.TtsManager;

import app.util2.AppUtilsKt;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.LanguagePair2;

public class TypeItPresenter extends GameBaseExtPresenter {

    protected final GameType type = GameType.TYPE_IT;
    /**
     * Enabled queue of missed records; it is cleared when a new word set is built, and forgetWord
     * takes a record out of it.
     */
    protected WrongRecords mWrongRecords = null;
    /**
     * Record the player gave up on; set by userSurrendered, it is shown again in the very next
     * round ahead of the main list, and prepareRound clears it.
     */
    protected IRecord mLastRecordGiveUp = null;

    protected TypeItState _state;
    protected MoveNextState moveNextState;

    public TypeItPresenter() {
        super();
        mWrongRecords = new WrongRecords(true);
        _state = TypeItState.waited;
        moveNextState = MoveNextState.NONE;
    }

    /**
     * Keeps the field and the view in step; code that assigns _state directly must update the view
     * itself.
     */
    private void enableState(TypeItState state) {
        _state = state;
        this.getTypeItView().enableState(_state);
    }

    /**
     * After a card edit in wrong_answer mode only the data is refreshed, so the wrong-answer
     * display stays; in any other state the state returns to waited and the whole view is redrawn.
     */
    @Override
    public void afterEditUpdateView() {
        if (_state == TypeItState.wrong_answer) { //обновляем только данные
            if (this.view instanceof TypeItView) {
                ((TypeItView) this.view).updateInWrongAnswerMode(this.getSourceWords(), this.getCheckingWords());
            }
        } else {
            this._state = TypeItState.waited; //скидываем состояние
            this.view.update(this.getSourceWords(), this.getCheckingWords());
        }
    }

    /**
     * Unlike the recall game, this always speaks the record. If moveNextState left NONE during the
     * speak call, the advance is left to whatever changed it. If speech started and the wait
     * setting is on, IS_STARTED hands the move to onSpeakDone; in every other case it advances
     * now.
     */
    public void callMoveNext(IRecord record) {
        moveNextState = MoveNextState.NONE;
        boolean result = this.fireSpeakRecord(record, true);
        //нужно проверить - изменился ли статус?
        if (moveNextState.equals(MoveNextState.NONE)) { //здесь проверяем - не изменилось ли ничего....
            if (result) {
                if (gameSettings.getChangeWordAfterPronunciation()) {
                    // wait for the pronunciation to finish before changing the word
                    moveNextState = MoveNextState.IS_STARTED;
                } else {
                    this.moveNext();
                }
            } else {
                this.moveNext();
            }
        }
    }


    /**
     * The trimmed text is what gets checked, but the untrimmed text is what the wrong-answer
     * animation shows.
     */
    public void checkTranslation(String text) {
        String checkingString = text.trim();
        boolean result = this.checkTranslationString(checkingString);
        if (result) {
            translationIsRight(UserIsRight.FIRST_TRY);
        } else {
            translationIsWrong(text);
        }
    }

    /**
     * Blank text is never right. The answer is compared with the checking word of the single round
     * record, so prepareRound must have placed a record first.
     */
    public boolean checkTranslationString(String text) {
        boolean result = false;
        if (AppUtilsKt.isNotEmptyString(text)) {
            result = getStringEqualityChecker().equal(gameSettings,
                    this.getCheckingLanguage(),
                    this.getSourceLanguage(),
                    getCheckingWords().get(0).getWord(),
                    text.trim());
        }
        return result;
    }

    /**
     * The surrender state is shown only after the edit-field animation ends, together with the
     * keyboard message; other states are ignored.
     */
    public void endOfEditFieldAnimation() {
        if (_state.equals(TypeItState.surrender)) {
            this.getTypeItView().enableState(_state);
            this.getTypeItView().showSyladexKeyboardMessage();
        }

    }

    /**
     * Resets the round record: it lowers the quality, clears progress, moves the record to the
     * database's zero box and saves it. The record is then taken off the replay queue so it is not
     * asked again this game, and the game advances at once.
     */
    @Override
    public void forgetWord(IWord word) {
        IRecord curRecord = this.getRoundRecords().get(0);
        IState ps = curRecord.getState();
        ps.updateQuality(false);
        ps.resetOnlyProgress();
        ps.setBox(curRecord.getEntireDataBase().getBoxes().getZeroBox());
        ps.save();
        if (mWrongRecords.contains(curRecord)) {
            mWrongRecords.remove(curRecord);
        }
        moveNext();
    }

    /**
     * This override applies only when the setting asks for the learned language, the pair is not
     * marked, and the pair contains the native language. In that case the checking side is the
     * native slot's getType(true); otherwise the base choice holds.
     */
    @Override
    public IndexType getCheckingLanguageIndex() {
        if (gameSettings.getTypeItAskLeaningLanguage()) {
            LanguagePair2 lp = this.getLanguagePair();
            if (!lp.isMarked()) {
                LanguageType native_language = getPreferenceParams().getNativeLanguage();
                if (lp.languages.contains(native_language)) {
                    // the native language is shown, so the other side is checked
                    return lp.getSlotOf(native_language).getType(true);
                }
            }
        }
        return super.getCheckingLanguageIndex();
    }

    @Override
    public GameType getGameType() {
        return this.type;
    }

    /**
     * Mirrors getCheckingLanguageIndex: under the same conditions the native language's slot
     * becomes the source side, so the two always change together.
     */
    @Override
    public IndexType getSourceLanguageIndex() {
        if (gameSettings.getTypeItAskLeaningLanguage()) {
            LanguagePair2 lp = this.getLanguagePair();
            if (!lp.isMarked()) {
                LanguageType native_language = getPreferenceParams().getNativeLanguage();
                if (lp.languages.contains(native_language)) {
                    return lp.getSlotOf(native_language);
                }
            }
        }
        return super.getSourceLanguageIndex();
    }

    public TypeItView getTypeItView() {
        return (TypeItView) this.view;
    }

    @Override
    public void makeCurrentWordSet() throws FlashCardsException {
        mWrongRecords.clear();
        super.makeCurrentWordSet();
    }

    /**
     * Uses the same end test as the recall game, but a further round goes through tryWordAgain.
     * Example: with 5 records, lastIndex at 5 and one queued miss, another round runs and pops
     * that miss.
     */
    @Override
    public void moveNext() {
        moveNextState = MoveNextState.IS_CALLED;
        if (lastIndex >= getRecordsSize() && mWrongRecords.isEmpty()) {
            nextGame();
        } else {
            tryWordAgain();
        }
    }

    /**
     * Cards are reversed when the native-language override gives a different source index from the
     * base class.
     */
    @Override
    public boolean needRevertCards() {
        return getSourceLanguageIndex() != super.getSourceLanguageIndex();
    }

    public void nextGame() {
        this.changeGame();
    }

    /**
     * Only the waited state accepts a check, and empty text is ignored; in wrong_answer or
     * surrender the button does nothing.
     */
    public void onCheckButtonPressed(String text) {
        switch (_state) {
            case waited:
                if (!text.isEmpty()) {
                    this.checkTranslation(text);
                }
                break;
        }
    }

    /**
     * The state becomes wrong_answer, the correct word is shown next to the user's text, and the
     * record is spoken. No statistic is written yet; that waits for the right button or the
     * try-again button.
     */
    public void onEndOfWrongTranslationAnimation(String userTranslation) {
        _state = TypeItState.wrong_answer;
        getTypeItView().setTranslateTextWithWrongAnswer(getCheckingWords().get(0),
                userTranslation);
        getTypeItView().enableState(_state);
        this.fireSpeakRecord(this.getRoundRecords().get(0), true);
    }

    /**
     * Marks the hint as displayed only when spoke is true, and counts the answer as right if the
     * dialog's right button was pressed.
     */
    public void onRightButtonFirstDialogHintShowed(boolean spoke, boolean rightButtonPressed) {
        HintManager.Types htype = HintManager.Types.RIGHT_BUTTON_IN_TYPE_IT_GAME_HINT;
        if (spoke) {
            this.getHintManager().setDisplayed(htype, true);
        }
        if (rightButtonPressed) {
            this.userIsRight();
        }
    }

    /**
     * Until the hint is marked as displayed, a press only shows the explaining message; after that
     * the button accepts the answer, and only in wrong_answer.
     */
    public void onRightButtonPressed() {
        HintManager.Types htype = HintManager.Types.RIGHT_BUTTON_IN_TYPE_IT_GAME_HINT;
        if (this.getHintManager().isDisplayed(htype) == false) {
            this.getTypeItView().showRightButtonMessage();
        } else {
            switch (_state) {
                case wrong_answer:
                    this.userIsRight();
                    break;
            }
        }
    }

    /**
     * Shows and speaks the answer; the miss is counted and the record repeated later, when try
     * again leads to userSurrendered.
     */
    public void onShowButtonPressed() {
        _state = TypeItState.surrender;
        this.getTypeItView().setTranslateText(this.getCheckingWords().get(0));
        this.getTypeItView().enableState(_state);
        this.fireSpeakRecord(this.getRoundRecords().get(0), true);
    }

    @Override
    public void onSpeakDone(TtsManager s, String utteranceId) {
        if (moveNextState.equals(MoveNextState.IS_STARTED)) {
            if (_state.equals(TypeItState.waited)) {
                moveNext();
            }
        }
    }

    @Override
    public void onSpeakLanguageNotSupported(TtsManager s, LanguageType language) {
        if (moveNextState.equals(MoveNextState.NONE)) {
            if (_state.equals(TypeItState.waited)) {
                moveNext();
            }
        }
    }

    @Override
    public void onSpeakMuted() {
        if (moveNextState.equals(MoveNextState.NONE)) {
            if (_state.equals(TypeItState.waited)) {
                moveNext();
            }
        }
    }

    @Override
    public void onSpeakSkipped(TtsManager s, String utteranceID) {
        this.onSpeakDone(s, utteranceID);
    }

    /**
     * In wrong_answer the question is shown again, the answer is counted as a miss and queued, and
     * the state returns to waited, so the same record stays for another attempt. In surrender the
     * flow goes through userSurrendered.
     */
    public void onTryAgainPressed(String userTranslation) {
        switch (_state) {
            case wrong_answer:
                //next word из за ошибки
                getTypeItView().setWordText(getSourceWords().get(0));
                getTypeItView().setTranslateText(null);
                this.translationIsFinallyWrong();
                this.enableState(TypeItState.waited);
                break;

            case surrender:
                this.userSurrendered();
                break;
        }
    }

    /**
     * Looks for the next record in this order: the surrendered record, then the main list at
     * lastIndex, then the wrong queue. Example: after surrendering the record at index 2,
     * lastIndex is 3. Taking it back lowers lastIndex to 2, and the increment below returns it to
     * 3, so index 3 comes next.
     */
    @Override
    public void prepareRound() {
        this.clearRound();

        if (getRecordsSize() > 0) {
            {
                IRecord selected = null;

                if (mLastRecordGiveUp != null) {
                    selected = mLastRecordGiveUp;
                    mLastRecordGiveUp = null;
                    if (lastIndex > 0){
                        lastIndex--; //если берём из временного массива- значит надо сдвинуть индекс!!! иначе будет дырка, так как индекс много раз инкрементировали...
                    }
                }

                if ((selected == null)) {
                    selected = getRecord(lastIndex);
                }

                if (selected == null) {
                    selected = mWrongRecords.pop(); //Если ничего нет- вдруг нужно проверять ошибки....
                    if (lastIndex > 0){
                        lastIndex--; //если берём из временного массива- значит надо сдвинуть индекс!!! иначе будет дырка, так как индекс много раз инкрементировали...
                    }
                }

                // The listener is notified even when no record was found, and then it gets null.
                fireListenerOnBeforeShow(selected);
                if (selected != null) {
                    {
                        getSourceWords().add(getSourceWord(selected));
                        getCheckingWords().add(getCheckingWord(selected));
                        getRoundRecords().add(selected);
                        lastIndex++;
                    }
                }
            }
        }

    }

    @Override
    public void recordSelected(IRecord wordsPair, PageViewMoveDirection moveDirection) {
        //Nothing to do in this class...
    }

    @Override
    public void translateSelected(IWord wordCardView) {
        //Nothing to do in this class...
    }

    @Override
    public void translateUnselect(IWord currentWord) {
        //Nothing to do in this class...
    }

    /**
     * Counts a miss and queues the record; push skips records already queued, so a record missed
     * twice is replayed once.
     */
    public void translationIsFinallyWrong() {
        IRecord curRecord = this.getRoundRecords().get(0);
        updateStatisticRecord(curRecord, false);
        mWrongRecords.push(curRecord);
    }

    /**
     * The statistic is stored before advancing. A first-try answer goes through callMoveNext,
     * which can wait for the pronunciation; an answer accepted by the right button advances at
     * once without speaking.
     */
    public void translationIsRight(UserIsRight userIsRight) {
        IRecord curRecord = this.getRoundRecords().get(0);
        updateStatisticRecord(curRecord, true);
        fireListenerOnAfterShow(curRecord);
        if (UserIsRight.FIRST_TRY.equals(userIsRight)) {
            callMoveNext(curRecord); //быстрый переход к следующему- если это возможно
        } else if (UserIsRight.AFTER_RIGHT_BUTTON.equals(userIsRight)) {
            moveNext(); //no delay!!!!
        }
    }

    /**
     * Only starts the animation; when it ends, onEndOfWrongTranslationAnimation continues the
     * flow.
     */
    public void translationIsWrong(String userTranslation) {
        ((TypeItView) this.view).showWrongTranslateAnimation(userTranslation);
    }

    public void tryWordAgain() {
        this.prepareRound();
        this.updateView();
    }

    /**
     * Every redraw returns the state to waited, so a new round is always ready for input.
     */
    @Override
    public void updateView() {
        this._state = TypeItState.waited; //скидываем состояние
        this.view.update(this.getSourceWords(), this.getCheckingWords());
    }

    /**
     * Resets the state and clears the answer field before counting the answer as right, so the
     * next round starts clean.
     */
    public void userIsRight() {
        this.enableState(TypeItState.waited);
        getTypeItView().setTranslateText(null);
        this.translationIsRight(UserIsRight.AFTER_RIGHT_BUTTON);
    }

    /**
     * The record is stored as mLastRecordGiveUp, so prepareRound shows it again straight away, and
     * it is also queued, so it returns once more after the main list.
     */
    public void userSurrendered() {
        IRecord curRecord = this.getRoundRecords().get(0);
        updateStatisticRecord(curRecord, false);
        mLastRecordGiveUp = curRecord; //это запоминаем - чтобы проверить потом
        mWrongRecords.push(curRecord); //добавляем его к списку слов, которые нужно повторить
        fireListenerOnAfterShow(curRecord);
        tryWordAgain();
    }

    /**
     * Tells translationIsRight whether to go through callMoveNext, which speaks the record first,
     * or to advance at once.
     */
    public enum UserIsRight {
        FIRST_TRY,
        AFTER_RIGHT_BUTTON;
    }
}
