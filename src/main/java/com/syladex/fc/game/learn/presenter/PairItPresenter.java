/*
 * Runs a matching round: a consecutive slice of up to getMinWords() records starting at lastIndex
 * is shown as two columns, source words and checking words, each placed in random order, or
 * reversed in debug mode. wordSelected and translateSelected store the two picks in currSelWord
 * and currSelTrans, and check compares their parent record ids once both are set. A correct pair
 * is spoken through callMoveNext, and moveNext marks it matched in correct_records, loading the
 * next slice or changing game once every round record is matched. A wrong pair flashes and is
 * cleared after 700 ms. Both listener hooks report progress as a record position derived from
 * lastIndex.
 */
package com.syladex.fc.game.learn.presenter;

import P2.Utterance;

import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter;
import com.syladex.fc.game.enums.MoveNextState;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.game.learn.interfaces.IGamePresenterResultListener;
import com.syladex.fc.game.learn.view.PairItView;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import z2.Language;

public class PairItPresenter extends GameBaseExtPresenter {

    protected final GameType type = GameType.PAIR_IT;

    /**
     * Current picks in the two columns; check acts only when both are non-null.
     */
    protected IWord currSelWord = null;
    protected IWord currSelTrans = null;
    protected MoveNextState moveNextState = MoveNextState.NONE;
    /**
     * Records matched this round; the round is complete when this reaches the number of round
     * records.
     */
    protected final Set<IRecord> correct_records = new HashSet<>();


    public PairItPresenter() {
        super();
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
    public GameType getGameType() {
        return type;
    }

    public PairItView getPairItView() {
        return (PairItView) view;
    }

    @Override
    public void recordSelected(IRecord rec, PageViewMoveDirection moveDirection) {

    }

    @Override
    public void invalidate() {
        // Rewinds lastIndex to the start of the current slice so prepareRound rebuilds the same
        // records.
        lastIndex -= getRoundRecords().size();
        nextWord();
    }

    @Override
    protected void prepareRound() {
        clearRound();
        correct_records.clear();
        currSelTrans = null;
        currSelWord = null;
        // Past the end, the slice restarts from the first record.
        if (lastIndex >= getRecordsSize()) {
            lastIndex = 0;
        }

        int round_words;
        // Last slice is shortened: with 10 records and getMinWords() 4, lastIndex 8 gives 2 words,
        // while lastIndex 4 gives 4.
        if (lastIndex + getMinWords() >= getRecordsSize()) {
            round_words = getRecordsSize() - lastIndex;
        } else {
            round_words = getMinWords();
        }

        List<Integer> random_srcWords = Collections.emptyList();
        List<Integer> random_trlNodes = Collections.emptyList();
        boolean debug_mode = PreferenceParams.getInstance().getDebugMode();
        fireListenerOnBeforeShow(null);
        if (!debug_mode) {
            // Two separate random offset lists within the slice, one per column, so the columns
            // are not aligned; the loop reads only the first round_words entries of each and adds
            // lastIndex.
            random_srcWords = getRandomIndexes(getMinWords(), 0, round_words, null);
            random_trlNodes = getRandomIndexes(getMinWords(), 0, round_words, null);
        }

        for (int i = 0; i < round_words; i++) {
            int inx = lastIndex + i;
            // When this is true the left column shows source words and the right column checking
            // words; otherwise the sides swap.
            if (needRevertCards()) {
                if (debug_mode) {
                    getSourceWords().add(getSourceWord(inx));
                    // Debug order is predictable: with lastIndex 4 and three words, one column
                    // runs 4,5,6 and the other 6,5,4.
                    getCheckingWords().add(getCheckingWord(lastIndex + round_words - i - 1));
                } else {
                    getSourceWords().add(getSourceWord(random_srcWords.get(i) + lastIndex));
                    getCheckingWords().add(getCheckingWord(random_trlNodes.get(i) + lastIndex));
                }
            } else {
                if (debug_mode) {
                    getSourceWords().add(getCheckingWord(inx));
                    getCheckingWords().add(getSourceWord(lastIndex + round_words - i - 1));
                } else {
                    getSourceWords().add(getCheckingWord(random_srcWords.get(i) + lastIndex));
                    getCheckingWords().add(getSourceWord(random_trlNodes.get(i) + lastIndex));
                }
            }
            // Round records stay in slice order whatever the column shuffle.
            getRoundRecords().add(getRecord(lastIndex + i));
        }
        // Advanced before any answer, so lastIndex minus the source-word count gives the slice
        // start used by the listener bundle.
        lastIndex += round_words;
    }

    @Override
    public void translateSelected(IWord checkingWord) {
        currSelTrans = checkingWord;
        check();
    }

    @Override
    public void translateUnselect(IWord word) {
        currSelTrans = null;
    }

    @Override
    public void wordSelected(IWord sourceWord) {
        currSelWord = sourceWord;
        check();
    }

    @Override
    public void wordUnselect(IWord wordUnselect) {
        currSelWord = null;
    }


    protected void check() {
        if ((currSelWord != null) && (currSelTrans != null)) {
            IRecord wordRecord = (IRecord) currSelWord.getParent();
            IRecord transRecord = (IRecord) currSelTrans.getParent();

            // A pair is correct when both words belong to the record with the same id.
            boolean isCorrect = wordRecord.getId() == transRecord.getId();
            updateStatisticRecord(wordRecord, isCorrect);
            if (isCorrect) {
                correctPairSelected();
                callMoveNext(wordRecord);
            } else {
                notCorrectPairSelected();
            }
            // Before-show is fired along with after-show so listeners get fresh bundle values
            // after each attempt.
            fireListenerOnBeforeShow(wordRecord);
            fireListenerOnAfterShow(wordRecord);
        }
    }

    protected void correctPairSelected(){
        final PairItView view = getPairItView();
        view.makeTranslationsCorrect();
        view.makeWordsCorrect();
    }

    protected void notCorrectPairSelected(){
        final PairItView view = getPairItView();
        view.makeTranslationsNotCorrect();
        view.makeWordsNotCorrect();
        // Input stays disabled until the delayed task clears both picks and unchecks them 700 ms
        // later.
        view.disableButtons();

        getView().getParentActivity().runOnUiThread(() -> {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    currSelTrans = null;
                    currSelWord = null;
                    view.uncheckWords();
                    view.uncheckTranslations();
                    view.enableButtons();
                }
            }, 700L);
        });
    }

    protected void callMoveNext(IRecord record) {
        // Reset before speaking so a speech callback fired during fireSpeakRecord can advance on
        // its own.
        moveNextState = MoveNextState.NONE;
        boolean _speaked = fireSpeakRecord(record, true);
        if (moveNextState.equals(MoveNextState.NONE)) {
            if (_speaked) {
                if (gameSettings.getChangeWordAfterPronunciation()) {
                    moveNextState = MoveNextState.IS_STARTED;
                    getPairItView().disableButtons();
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
        // enable buttons on next word
        getPairItView().enableButtons();
        // Needs currSelWord and currSelTrans still holding the matched pair, including when called
        // later from onSpeakDone or onStart.
        correct_records.add((IRecord) currSelWord.getParent());
        view.checked(currSelWord, currSelTrans);
        currSelTrans = null;
        currSelWord = null;
        // Only a fully matched round moves on: to the next slice while records remain, otherwise
        // to the next game.
        if (correct_records.size() == getRoundRecords().size()) {
            if (lastIndex < getRecordsSize()) {
                nextWord();
            } else {
                nextGame();
            }
        }
    }

    @Override
    public void afterEditUpdateView() {
        updateView();
    }

    protected void nextGame() {
        changeGame();
    }

    protected void nextWord() {
        prepareRound();
        updateView();
    }

    @Override
    public void updateView() {
        view.update(getSourceWords(), getCheckingWords());
    }

    @Override
    public boolean needRevertCards() {
        Map<GameType, FieldVisualizationType> fieldVisualization = getFieldVisualization();
        // True only when the PAIR_IT visualization is mapped to IMAGE.
        return fieldVisualization.containsKey(GameType.PAIR_IT) && fieldVisualization.get(GameType.PAIR_IT).equals(FieldVisualizationType.IMAGE);
    }

    protected Language getNativeLanguage() {
        PreferenceParams preferenceParams = PreferenceParams.getInstance();
        return preferenceParams.getNativeLanguage();
    }

    /**
     * Returns null when the word has no language; otherwise the per-mode setting chooses whether
     * images go on the native-language side or on the other side.
     */
    public Boolean showImage(IWord iWord) {
        final Language language = iWord.getLanguage();
        final GameTypeMode gameTypeMode = view.getGameTypeMode();

        if (language != null) {
            if (gameSettings.getPairItImageNativeSide().get(gameTypeMode)) {
                return language.getId() == getNativeLanguage().getId();
            } else {
                return language.getId() != getNativeLanguage().getId();
            }
        }
        return null;
    }

    @Override
    protected void fireListenerOnBeforeShow(IRecord record) {
        // Position of the current match, e.g. after slice 4..7 (lastIndex 8, four words) with one
        // pair matched: 8 - 4 + 1 = 5.
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.RECORD_ID.name(), lastIndex - getSourceWords().size() + correct_records.size());
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name(), currentRecords.size());
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.CHECKED_BY.name(), getCheckedBy().getId());
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.WORD_SELECTION_MODE.name(), getWordSelectionMode().getValue());
        for (IGamePresenterResultListener listener : resultListeners) {
            listener.onBeforeShow(record, mBundle);
        }
    }

    @Override
    protected void fireListenerOnAfterShow(IRecord record) {
        // Same values as in fireListenerOnBeforeShow so both hooks agree.
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.RECORD_ID.name(), lastIndex - getSourceWords().size() + correct_records.size());
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.ALL_WORDS.name(), currentRecords.size());
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.CHECKED_BY.name(), getCheckedBy().getId());
        mBundle.putInt(IGamePresenterResultListener.BUNDLE_ENUM.WORD_SELECTION_MODE.name(), getWordSelectionMode().getValue());
        for (IGamePresenterResultListener listener : resultListeners) {
            listener.onAfterShow(record, mBundle);
        }
    }

    @Override
    public void forgetWord(IWord word) {

    }
}
