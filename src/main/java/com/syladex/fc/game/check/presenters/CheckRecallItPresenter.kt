/*
 * Runs the recall game in check mode, where the word on screen is always roundRecords[0] and its
 * state changes go through CheckCommonPresenter. mWrongRecords collects records answered wrongly
 * within the current word set and is emptied whenever a set is built. A record already in it still
 * has its state updated, but it adds no second record-state entry to the statistics.
 */
package com.syladex.fc.game.check.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.RecallItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckRecallItPresenter : RecallItPresenter() {
    override fun forgetWord(word: IWord?) {
        // The word argument is not used: the first round record is the one marked as forgotten
        // before the game advances.
        val record: IRecord = roundRecords[0] as IRecord
        CheckCommonPresenter.updateRecordStateForForgottenWord(record)
        moveNext()
    }

    override fun getCheckedBy(): IState.CheckedBy {
        return CheckCommonPresenter.getCheckedBy()
    }

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        makeCurrentWordSetExt(checkedBy) { by, mode, base, adder ->
            CheckCommonPresenter.findRecordsForChecking(by, mode, base, adder)
        }
    }

    override fun translateSelected(translate: IWord?) {
        val record: IRecord = roundRecords[0] as IRecord
        // Any non-null translation counts as correct, and null counts as a miss.
        val success: Boolean = translate != null
        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        val oldStatus: IState.GeneralStatus = record.state.generalStatus
        // This is read before the push below, so a record's first miss still sees false and is
        // written to statistics.
        val recordAlreadyHasBeenSet: Boolean = mWrongRecords.wasAdded(record)

        CheckCommonPresenter.updateRecordState(record, success, recordAlreadyHasBeenSet)

        if (!success) {
            mWrongRecords.push(record)
        }
        currentStatisticItem.setAnswerRepeat(success, currentBase.languagePair)
        if (!recordAlreadyHasBeenSet) {
            val newStatus: IState.GeneralStatus = record.state.generalStatus
            val resultStatus = CheckCommonPresenter.calculateResultRecordStatus(oldStatus, newStatus)
            currentStatisticItem.setRecordState(
                record,
                resultStatus,
                currentBase.languagePair
            )
        }

        fireListenerOnAfterShow(record)
        callMoveNext(record)
    }

    override fun nextGame() {
        val list: List<IRecord> = findNumberOfWordsExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            CheckCommonPresenter::findRecordsForChecking
        )
        when {
            list.isNotEmpty() -> {
                askForNextRound(checkedBy)
            }
            else -> {
                sayThatAllWordsLearned()
            }
        }
    }
}
