/*
 * Runs a review round in which every current record is shown at once, with source and checking
 * words swapped when the round lists are built. Each record is marked as played successfully the
 * first time the user moves away from it. recordSelected is the entry point from the view: it
 * credits the record shown before, remembers the new one, and speaks it. A null record ends the
 * game through changeGame. The viewit_words set is cleared each round and keeps a record from
 * being credited twice.
 */
package com.syladex.fc.game.learn.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter;
import com.syladex.fc.game.enums.PageViewMoveDirection;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReviewItPresenter extends GameBaseExtPresenter {

    protected final GameType type = GameType.LEARN_IT;
    /**
     * Records already credited in the current round; prepareRound clears it, so each record is
     * saved at most once per round.
     */
    protected final Set<IRecord> viewit_words = new HashSet<>();
    protected IRecord currentRecord = null;

    @Override
    public GameType getGameType() {
        return type;
    }

    @Override
    public void updateView() {
        view.update(getSourceWords(), getCheckingWords());
    }

    @Override
    protected void prepareRound() {
        clearRound();
        viewit_words.clear();
        for (IRecord record : currentRecords) {
            getSourceWords().add(getCheckingWord(record));
            getCheckingWords().add(getSourceWord(record));
            getRoundRecords().add(record);
        }
    }

    @Override
    public void recordSelected(IRecord record, PageViewMoveDirection direction) {
        // The previous record is credited before currentRecord is replaced; on the first call
        // currentRecord is null and recordAlreadyPlayed returns at once.
        recordAlreadyPlayed(currentRecord, direction);
        currentRecord = record;
        lastIndex = getIndexByRecord(record);

        if (record == null) {
            changeGame();
            return;
        }

        fireListenerOnBeforeShow(record);

        // When fireSpeakRecord returns false, the checking word is spoken through the speak
        // listener instead.
        if (!fireSpeakRecord(record, true)) {
            fireSpeakListener(getCheckingWord(record), true);
        }
    }

    @Override
    public void wordSelected(IWord word) {
    }

    @Override
    public void wordUnselect(IWord word) {
    }

    @Override
    public void translateSelected(IWord word) {
    }

    @Override
    public void translateUnselect(IWord word) {
    }

    @Override
    public void forgetWord(IWord current_word) {
    }

    @Override
    public void afterEditUpdateView() {
        updateView();
    }

    private void recordAlreadyPlayed(IRecord record, PageViewMoveDirection direction) {
        if (record == null || viewit_words.contains(record)) return;

        viewit_words.add(record);
        // The result is always stored as true under this game's type, then saved and added to the
        // user statistics.
        record.getState().setResult(true, getGameType());
        record.getState().save();

        updateUserStatisticForRecordState(record);
        return;
    }

    @Override
    public IRecord getCurrentRecord() {
        return currentRecord;
    }

    @Override
    public boolean needRevertCards() {
        Map<GameType, FieldVisualizationType> fieldVisualization = getFieldVisualization();
        // containsKey guards against the null that get would return, so cards are reverted only
        // when the LEARN_IT entry exists and is IMAGE.
        return fieldVisualization.containsKey(GameType.LEARN_IT) && fieldVisualization.get(GameType.LEARN_IT).equals(FieldVisualizationType.IMAGE);
    }

}
