/*
 * Runs guess-it in check mode on top of the inherited guess-it flow. Word selection, answer
 * handling and the check flag come from CheckCommonPresenter with CheckedBy.BY_CHECK_MODE.
 * mWrongRecords remembers records answered wrongly, so a retry on the same record logs the answer
 * but does not change the record's state again.
 */
package com.syladex.fc.game.check.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.GuessItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckGuessItPresenter : GuessItPresenter() {

    override fun getCheckedBy(): IState.CheckedBy {
        return CheckCommonPresenter.getCheckedBy()
    }

    override fun makeCurrentWordSet() {
        // Cleared for each new word set, so wrong answers from earlier sets do not block state
        // updates.
        mWrongRecords.clear()
        makeCurrentWordSetExt(checkedBy) { checkedBy, wordSelectionMode, category, adder ->
            CheckCommonPresenter.findRecordsForChecking(checkedBy, wordSelectionMode, category, adder)
        }
    }

    override fun nextGame() {
        val words = findNumberOfWordsExt(
            checkedBy, spacedRepetitionSettings.wordSelectionMode,
            CheckCommonPresenter::findRecordsForChecking
        )
        if (words.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {
        val record: IRecord = roundRecords.get(0)!!
        val isCorrect = getCheckingWord(record) == translate
        val statistic = currentBase.entireDataBase.userStatistic

        val currentItem = statistic.currentItem
        // Read before the update so calculateResultRecordStatus can compare the old and new
        // status.
        val previousStatus = record.state.generalStatus
        val wasAlreadyAnsweredNotCorrect = mWrongRecords.wasAdded(record)
        CheckCommonPresenter.updateRecordState(record, isCorrect, wasAlreadyAnsweredNotCorrect)

        // Every answer, retries included, is counted. The record's result status is logged only on
        // the first answer.
        currentItem.setAnswerRepeat(isCorrect, currentBase.languagePair)
        if (wasAlreadyAnsweredNotCorrect == false) {
            val newStatus = record.state.generalStatus
            currentItem.setRecordState(
                record,
                CheckCommonPresenter.calculateResultRecordStatus(previousStatus, newStatus), currentBase.languagePair
            )
        }
        fireListenerOnAfterShow(record)

        if (isCorrect) {
            // Only a correct answer moves on. A wrong one leaves the record for another try.
            correctOptionSelected(translate!!)
            callMoveNext(translate.parent as IRecord)
        } else {
            notCorrectOptionSelected(translate!!)
            mWrongRecords.push(record)
        }
    }

    override fun forgetWord(word: IWord?) {
        val record: IRecord = roundRecords.get(0)!!
        // A forgotten word moves on without logging an answer.
        CheckCommonPresenter.updateRecordStateForForgottenWord(record)
        moveNext()
    }
}
