/*
 * Runs a browsing round that lays out every record of the current set at once, with the two sides
 * swapped, and credits each record the player pages away from as learned. recordSelected is driven
 * by paging: it credits the record being left, makes the new one current, and speaks it. When the
 * pager reports no record, it switches game. viewit_words makes sure each record is credited only
 * once per round.
 */
package com.syladex.fc.presentation.features.games.learn.presenter;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection;
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReviewItPresenter extends GameBaseExtPresenter {

    protected final GameType type = GameType.LEARN_IT;
    /**
     * prepareRound empties this set, so a record is credited again in a later round.
     */
    protected final Set<IRecord> viewit_words; //here is saved what we saw...
    protected IRecord currentRecord;

    public ReviewItPresenter() {
        super();
        viewit_words = new HashSet<>();
        currentRecord = null;
    }

    /**
     * Stores a true result for this game type, saves the state and updates user statistics, once
     * per record per round; null and already seen records are skipped.
     */
    private void recordAlreadyPlayed(IRecord currentRecord, PageViewMoveDirection moveDirection) {
        if ((currentRecord != null) && (!viewit_words.contains(currentRecord))) {
            viewit_words.add(currentRecord);
            currentRecord.getState().setResult(true, getGameType());
            currentRecord.getState().save();
            updateUserStatisticForRecordState(currentRecord);
        }
    }

    @Override
    public void afterEditUpdateView() {
        this.updateView();
    }

    @Override
    public void forgetWord(IWord word) {
        //Nothing to do in this class...
    }

    @Override
    public IRecord getCurrentRecord() {
        return currentRecord;
    }

    @Override
    public GameType getGameType() {
        return this.type;
    }

    /**
     * Cards are reversed only when the field visualization for LEARN_IT is IMAGE; a missing entry
     * means no reversal.
     */
    @Override
    public boolean needRevertCards() {
        Map<GameType, FieldVisualizationType> visualization = getFieldVisualization();
        return visualization.containsKey(GameType.LEARN_IT) &&
                visualization.get(GameType.LEARN_IT).equals(FieldVisualizationType.IMAGE);
    }

    @Override
    public void prepareRound() {
        this.clearRound();
        viewit_words.clear();
        for (IRecord record : this.currentRecords) {
            {
                // The checking word goes into the source list and the source word into the
                // checking list, so the view shows each record with its sides exchanged.
                getSourceWords().add(getCheckingWord(record));
                getCheckingWords().add(getSourceWord(record));
                getRoundRecords().add(record);
            }
        }
    }

    @Override
    public void recordSelected(IRecord record, PageViewMoveDirection moveDirection) {
        // The record being left is credited before currentRecord is replaced; on the first call
        // currentRecord is null, so nothing is credited.
        recordAlreadyPlayed(currentRecord, moveDirection);
        currentRecord = record;
        this.lastIndex = this.getIndexByRecord(currentRecord);
        if (currentRecord == null) {
            this.changeGame();
        } else {
            fireListenerOnBeforeShow(currentRecord);
            // If speaking the record fails, the checking word is spoken through the speak listener
            // instead.
            boolean result = this.fireSpeakRecord(currentRecord, true);
            if (!result) {
                this.fireSpeakListener(getCheckingWord(currentRecord), true);
            }
        }
    }

    @Override
    public void translateSelected(IWord wordCardView) {
        //Nothing to do in this class...
    }

    @Override
    public void translateUnselect(IWord currentWord) {
        //Nothing to do in this class...
    }

    @Override
    public void updateView() {
        this.view.update(this.getSourceWords(), this.getCheckingWords());
    }

    @Override
    public void wordSelected(IWord word) {
        //Nothing to do in this class...
    }

    @Override
    public void wordUnselect(IWord currentWord) {
        //Nothing to do in this class...
    }
}
