/*
 * Runs the typing game in check mode on the record at roundRecords[0]. A final wrong answer, a
 * right answer and giving up share one sequence: capture the old status, ask mWrongRecords whether
 * the record was already marked, update its state through CheckCommonPresenter, push it on
 * failure, and write a record-state statistic only for the first mark. A plain wrong attempt only
 * animates the view, so the user can try again.
 */
package com.syladex.fc.game.check.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.TypeItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckTypeItPresenter : TypeItPresenter() {
    override fun forgetWord(word: IWord?) {
        // forgetWord ignores its argument. The forgotten state is applied before any give-up mark
        // is removed, and then the game advances.
        val record: IRecord = roundRecords[0] as IRecord
        CheckCommonPresenter.updateRecordStateForForgottenWord(record)
        if (mWrongRecords.contains(record)) {
            // delete possible mark that user gave up
            mWrongRecords.remove(record)
        }
        moveNext()
    }

    override fun getCheckedBy(): IState.CheckedBy {
        return CheckCommonPresenter.getCheckedBy()
    }

    override fun makeCurrentWordSet() {
        // Cleared for each new set so that marks from an earlier set do not suppress statistics
        // for records that appear again.
        mWrongRecords.clear()
        makeCurrentWordSetExt(checkedBy) { by, mode, base, adder ->
            CheckCommonPresenter.findRecordsForChecking(by, mode, base, adder)
        }
    }

    override fun nextGame() {
        val list = findNumberOfWordsExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            CheckCommonPresenter::findRecordsForChecking
        )
        when {
            list.isNotEmpty -> {
                askForNextRound(checkedBy)
            }
            else -> {
                sayThatAllWordsLearned()
            }
        }
    }

    /**
     * Does not advance. After the state and statistics are written, only the after-show listeners
     * are told.
     */
    override fun translationIsFinallyWrong() {
        val record: IRecord = roundRecords[0] as IRecord
        val oldStatus: IState.GeneralStatus = record.state.generalStatus
        val recordAlreadyHasBeenSet: Boolean = mWrongRecords.wasAdded(record)

        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        CheckCommonPresenter.updateRecordState(record, false, recordAlreadyHasBeenSet)
        mWrongRecords.push(record)
        currentStatisticItem.setAnswerRepeat(false, currentBase.languagePair)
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
    }

    override fun translationIsRight(userIsRight: UserIsRight) {

        val record: IRecord = roundRecords[0] as IRecord
        val oldStatus: IState.GeneralStatus = record.state.generalStatus
        val recordAlreadyHasBeenSet: Boolean = mWrongRecords.wasAdded(record)

        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        CheckCommonPresenter.updateRecordState(record, true, recordAlreadyHasBeenSet)

        // A first-try answer goes through callMoveNext with the record, and one accepted via the
        // right button goes through plain moveNext. Either way the move happens before the
        // statistics below are written.
        when (userIsRight) {
            UserIsRight.FIRST_TRY -> {
                callMoveNext(record)
            }
            UserIsRight.AFTER_RIGHT_BUTTON -> {
                moveNext()
            }
        }

        // The answer is counted as correct even for a record marked wrong earlier, but its record
        // state is logged only if it was not marked.
        currentStatisticItem.setAnswerRepeat(true, currentBase.languagePair)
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
    }

    override fun translationIsWrong(text: String) {
        typeItView.showWrongTranslateAnimation(text)
    }

    override fun userSurrendered() {
        // Unlike the final-wrong path, giving up counts no answer repeat. The record is kept in
        // mLastRecordGiveUp and offered again via tryWordAgain.
        var record: IRecord = roundRecords[0] as IRecord
        // запоминаем что пользователь хоть когда-нибудь сдавался с этим словом.
        val recordAlreadyHasBeenSet: Boolean = mWrongRecords.wasAdded(record)
        val oldStatus = record.state.generalStatus
        val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        CheckCommonPresenter.updateRecordState(record, false, recordAlreadyHasBeenSet)
        mLastRecordGiveUp = record
        mWrongRecords.push(record)

        if (!recordAlreadyHasBeenSet) {
            val newStatus: IState.GeneralStatus = record.state.generalStatus
            val resultStatus = CheckCommonPresenter.calculateResultRecordStatus(oldStatus, newStatus)
            currentStatisticItem.setRecordState(
                record,
                resultStatus,
                currentBase.languagePair
            )
        }

        tryWordAgain()
    }
}
