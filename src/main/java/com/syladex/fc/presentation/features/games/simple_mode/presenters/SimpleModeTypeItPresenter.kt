/*
 * Runs the type-it game in the simple flashcard mode. It builds on TypeItPresenter, picks words
 * through SimpleModeCommonPresenter.findRecordsForSimpleMode and sends every answer to that
 * class's state and result calculations. Each answer handler works on the first record of the
 * current round. All handlers share mWrongRecords, which collects failed records for retry and is
 * cleared whenever a new word set is built. Per-record statistics are written only when
 * mWrongRecords.wasAdded returns false for the record, while the answer counter is updated on each
 * final right or wrong answer.
 */
package com.syladex.fc.presentation.features.games.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.TypeItPresenter
import com.syladex.fc.statistic.sqlite.IState

class SimpleModeTypeItPresenter : TypeItPresenter(){
    /**
     * Used as the key for word selection, word counting and the next-round prompt in this
     * presenter.
     */
    override val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_ONE_GAME_MODE

    override fun makeCurrentWordSet() {
        // we want make a new set of words. Then we have to discard previous words
        mWrongRecords.clear()
        // The word selection mode comes from spacedRepetitionSettings, which must be set before
        // this runs or the !! throws.
        makeCurrentWordSetExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, findRecordsForLearning = SimpleModeCommonPresenter::findRecordsForSimpleMode)
    }

    /**
     * The word argument is ignored and the round's first record is the one marked as forgotten.
     * Removing it from mWrongRecords keeps it from coming back as a retry before the game moves
     * on.
     */
    override fun forgetWord(word: IWord?) {
        val record = getRoundRecords()[0] as IRecord
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(record)
        if (mWrongRecords.contains(record))
            mWrongRecords.remove(record)
        moveNext()
    }

    override fun nextGame() {
        // Counts the remaining candidates with the same finder as makeCurrentWordSet. An empty
        // result means nothing is left to offer, so the all-learned message is shown instead of
        // another round.
        val isSuccess = findNumberOfWordsExt(
            checkedBy,
            spacedRepetitionSettings!!.wordSelectionMode,
            SimpleModeCommonPresenter::findRecordsForSimpleMode
        ).isNotEmpty()
        if ( isSuccess ){
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    /**
     * Giving up counts as a failure in the record's state but, unlike translationIsFinallyWrong,
     * records no answer in the statistic. The record is kept as mLastRecordGiveUp and pushed for
     * retry, and tryWordAgain asks it again.
     */
    override fun userSurrendered() {
        val record = getRoundRecords()[0] as IRecord
        // Queried before the push below, so it reflects only earlier failures. When it is true the
        // per-record statistic is skipped.
        val mark = mWrongRecords.wasAdded(record)
        // Read before updateRecordState changes it, so calculateResultRecordStatus can compare the
        // old status with the new one.
        val prevGeneralStatus = record.state.generalStatus
        val currUserStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        SimpleModeCommonPresenter.updateRecordState(
            record,
            false,
            mark,
            spacedRepetitionSettings!!.wordSelectionMode
        )
        mLastRecordGiveUp = record
        mWrongRecords.push(record)
        if ( !mark ) {
            currUserStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    prevGeneralStatus,
                    record.state.generalStatus,
                    false,
                    spacedRepetitionSettings!!.wordSelectionMode
                ),
                currentBase!!.languagePair
            )
        }
        tryWordAgain()
    }

    /**
     * An attempt that is wrong but not final only plays the animation with the typed text, leaving
     * record state and statistics untouched.
     */
    override fun translationIsWrong(text: String ) {
        val record = getRoundRecords()[0] as IRecord
        typeItView.showWrongTranslateAnimation(text)
        fireListenerOnAfterShow(record)
    }

    /**
     * A final miss gets the same state update as giving up plus a false answer in the statistic.
     * There is no retry call here; the record is only pushed onto mWrongRecords.
     */
    override fun translationIsFinallyWrong() {
        val record = getRoundRecords()[0] as IRecord
        val mark = mWrongRecords.wasAdded(record)
        val currUserStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        val prevGeneralStatus = record.state.generalStatus
        SimpleModeCommonPresenter.updateRecordState(
            record,
            false,
            mark,
            spacedRepetitionSettings!!.wordSelectionMode
        )
        mWrongRecords.push(record)
        currUserStatisticItem.setAnswer(false, currentBase!!.languagePair)
        if ( !mark ) {
            currUserStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    prevGeneralStatus,
                    record.state.generalStatus,
                    false,
                    spacedRepetitionSettings!!.wordSelectionMode
                ),
                currentBase!!.languagePair
            )
        }
        fireListenerOnAfterShow(record)
    }

    /**
     * For a right answer, FIRST_TRY hands the record to callMoveNext while AFTER_RIGHT_BUTTON
     * moves on at once, and the listener fires after either branch.
     */
    override fun translationIsRight(userIsRight: UserIsRight) {
        val record = getRoundRecords()[0] as IRecord
        val mark = mWrongRecords.wasAdded(record)
        val prevGeneralStatus = record.state.generalStatus
        val currUserStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        SimpleModeCommonPresenter.updateRecordState(
            record,
            true,
            mark,
            spacedRepetitionSettings!!.wordSelectionMode
        )
        currUserStatisticItem.setAnswer(true, currentBase!!.languagePair)
        if ( !mark ) {
            currUserStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    prevGeneralStatus,
                    record.state.generalStatus,
                    true,
                    spacedRepetitionSettings!!.wordSelectionMode
                ),
                currentBase!!.languagePair
            )
        }
        when(userIsRight)  {
            TypeItPresenter.UserIsRight.AFTER_RIGHT_BUTTON -> moveNext()
            TypeItPresenter.UserIsRight.FIRST_TRY -> callMoveNext(record)
        }
        fireListenerOnAfterShow(record)
    }
}
