/*
 * Runs the simple-mode typing game on roundRecords[0], the record on screen, and turns each
 * outcome (final wrong, surrender, right answer, forget) into a record-state update and user
 * statistics. mWrongRecords holds the records failed in the current word set and is cleared when a
 * new set is made. A record's state statistic is written only while it is not yet in that set.
 * Each handler reads wasAdded and the old general status before updateRecordState and push change
 * them.
 */
package com.syladex.fc.game.simple_mode.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.TypeItPresenter
import com.syladex.fc.statistic.sqlite.IState

class SimpleModeTypeItPresenter : TypeItPresenter() {

    override fun getCheckedBy() : IState.CheckedBy {
        return IState.CheckedBy.BY_ONE_GAME_MODE
    }

    override fun forgetWord(word: IWord?) {
        // Forgetting resets the record's state and takes it off the session's wrong list, so its
        // next failure counts as a first one again for statistics, and then moves on.
        val record = roundRecords[0]
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(record)
        if (mWrongRecords.contains(record))
            mWrongRecords.remove(record)
        moveNext()
    }

    override fun makeCurrentWordSet() {
        // A new word set starts a new session, so mistakes from the earlier set no longer block
        // statistic updates.
        mWrongRecords.clear()
        super.makeCurrentWordSetExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            null,
            SimpleModeCommonPresenter::findRecordsForSimpleMode
        )
    }

    override fun nextGame() {
        // Counts the records still eligible under the current selection mode to choose between
        // offering another round and announcing that all words are learned.
        val recordItems = findNumberOfWordsExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            SimpleModeCommonPresenter::findRecordsForSimpleMode
        )
        when (recordItems.isNotEmpty()) {
            true -> askForNextRound(checkedBy)
            false -> sayThatAllWordsLearned()
        }
    }

    override fun translationIsFinallyWrong() {
        val record = roundRecords[0]
        // wasAdded must be read before the push below, or it would always be true and the state
        // statistic would never be written. sourceRecordState is likewise taken before
        // updateRecordState so that the old and new states can be compared.
        val isWrongInTheSession = mWrongRecords.wasAdded(record)
        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        val sourceRecordState = record.state.generalStatus

        SimpleModeCommonPresenter.updateRecordState(
            record,
            false,
            isWrongInTheSession,
            spacedRepetitionSettings.wordSelectionMode
        )
        mWrongRecords.push(record)
        currentStatisticItem.setAnswer(false, currentBase.languagePair)
        // The state statistic is written only on the record's first failure in the session. Later
        // failures still update the record and count a wrong answer.
        if (!isWrongInTheSession) {
            val resultingRecordState = record.state.generalStatus
            currentStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    sourceRecordState,
                    resultingRecordState,
                    false,
                    spacedRepetitionSettings.wordSelectionMode
                ),
                currentBase.languagePair
            )
        }
        fireListenerOnAfterShow(record)
    }

    override fun translationIsWrong(text: String) {
        val record = roundRecords[0]
        // A wrong attempt that is not final only animates the typed text and leaves state and
        // statistics unchanged.
        typeItView.showWrongTranslateAnimation(text)
        fireListenerOnAfterShow(record)
    }

    override fun userSurrendered() {
        val record = roundRecords[0]
        val isWrongInTheSession = mWrongRecords.wasAdded(record)
        val sourceRecordState = record.state.generalStatus
        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem

        SimpleModeCommonPresenter.updateRecordState(
            record,
            false,
            isWrongInTheSession,
            spacedRepetitionSettings.wordSelectionMode
        )
        // A surrender counts as a failure for the record and its state statistic but, unlike a
        // final wrong answer, adds no answer via setAnswer. The record is kept in
        // mLastRecordGiveUp and the word is offered again.
        mLastRecordGiveUp = record
        mWrongRecords.push(record)

        if (!isWrongInTheSession) {
            val resultingRecordState = record.state.generalStatus
            currentStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    sourceRecordState,
                    resultingRecordState,
                    false,
                    spacedRepetitionSettings.wordSelectionMode
                ),
                currentBase.languagePair
            )
        }
        tryWordAgain()
    }

    override fun translationIsRight(userIsRight: UserIsRight) {
        val record = roundRecords[0]
        // A right answer does not push the record, but after an earlier failure in the session
        // this is true. The state statistic is then skipped while the right answer is still
        // counted.
        val isWrongInTheSession = mWrongRecords.wasAdded(record)
        val sourceRecordState = record.state.generalStatus
        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem

        SimpleModeCommonPresenter.updateRecordState(
            record,
            true,
            isWrongInTheSession,
            spacedRepetitionSettings.wordSelectionMode
        )
        currentStatisticItem.setAnswer(true, currentBase.languagePair)
        if (!isWrongInTheSession) {
            val resultingRecordState = record.state.generalStatus
            currentStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    sourceRecordState,
                    resultingRecordState,
                    true,
                    spacedRepetitionSettings.wordSelectionMode
                ),
                currentBase.languagePair
            )
        }
        when (userIsRight) {
            UserIsRight.AFTER_RIGHT_BUTTON -> moveNext()
            UserIsRight.FIRST_TRY -> callMoveNext(record)
        }
        fireListenerOnAfterShow(record)
    }
}
