/*
 * Runs the recall game in checking mode, picking records with
 * CheckCommonPresenter.findRecordsForChecking. Each answer updates the state of the round's first
 * record and counts the answer in the user statistic, and a missed record is pushed to
 * mWrongRecords. A record's status change is reported only when mWrongRecords has not seen that
 * record before. makeCurrentWordSet clears mWrongRecords before building a set, so misses from an
 * earlier set are not taken as repeats.
 */
package com.syladex.fc.presentation.features.games.check.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.RecallItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckRecallItPresenter : RecallItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = CheckCommonPresenter.checkedBy

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        makeCurrentWordSetExt(checkedBy) { checked, selectionMode, base, recordAdder ->
            CheckCommonPresenter.findRecordsForChecking(checked, selectionMode, base, recordAdder)
        }
    }

    override fun nextGame() {
        val wordForRepeating = findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, CheckCommonPresenter::findRecordsForChecking)
        if (wordForRepeating.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {
        val record = this.getRoundRecords()[0]
        // A null translation counts as a wrong answer.
        var succesful = translate != null
        val currentWordStatistic = currentBase!!.entireDataBase.userStatistic.currentItem
        val recordState = record.state.generalStatus
        // Queried before the push below, so a record missed just now is still treated as answered
        // for the first time in this call.
        val wordRepeated = mWrongRecords.wasAdded(record)

        CheckCommonPresenter.updateRecordState(record, succesful, wordRepeated)

        if (!succesful) {
            mWrongRecords.push(record)
        }

        currentWordStatistic.setAnswerRepeat(succesful, currentBase!!.languagePair)
        // A repeated record still counts as an answer but does not add another record-state entry.
        if (!wordRepeated){
            currentWordStatistic.setRecordState(
                record,
                CheckCommonPresenter.calculateResultRecordStatus(
                    recordState!!,
                    record.state.generalStatus!!
                ),
                currentBase!!.languagePair
            )
        }

        fireListenerOnAfterShow(record)

        callMoveNext(record)
    }

    override fun forgetWord(word: IWord) {
        val record = this.getRoundRecords()[0]

        // Forgetting resets the record through CheckCommonPresenter and moves on without writing
        // any answer statistic.
        CheckCommonPresenter.updateRecordStateForForgottenWord(record!!)
        moveNext()
    }
}
