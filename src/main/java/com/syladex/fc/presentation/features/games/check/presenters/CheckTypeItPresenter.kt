/*
 * Runs the typing game in checking mode, with the same record selection and next-round logic as
 * the other check presenters. A right answer, a final wrong answer and giving up each follow the
 * same steps. Each one reads the record's status, updates it through
 * CheckCommonPresenter.updateRecordState with the repeat flag from mWrongRecords, and reports the
 * status change only for a record that mWrongRecords has not seen before. Misses are pushed to
 * mWrongRecords. A wrong attempt that is not final only shows an animation and changes no state.
 */
package com.syladex.fc.presentation.features.games.check.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.TypeItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckTypeItPresenter : TypeItPresenter() {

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

    override fun forgetWord(word: IWord) {
        val record = this.getRoundRecords()[0]

        CheckCommonPresenter.updateRecordStateForForgottenWord(record!!)
        // Drops the record from mWrongRecords if it was missed earlier in this set.
        if (mWrongRecords.contains(record)) {
            mWrongRecords.remove(record)
        }
        moveNext()
    }

    /**
     * The final wrong answer records an answer via setAnswerRepeat and pushes the record as
     * wrong. Its status is read before it is updated.
     */
    override fun translationIsFinallyWrong() {
        val record = this.getRoundRecords()[0]
        val recordState = record.state.generalStatus
        // Queried before the push so that the first miss of a record is still reported to the
        // record-state statistic.
        val wordRepeated = mWrongRecords.wasAdded(record)
        val currentWordStatistic = currentBase!!.entireDataBase.userStatistic.currentItem

        CheckCommonPresenter.updateRecordState(record, false, wordRepeated)
        mWrongRecords.push(record)
        currentWordStatistic.setAnswerRepeat(false, currentBase!!.languagePair)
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
    }

    /**
     * Scores a right answer; the status read first is compared with the status after
     * updateRecordState.
     */
    override fun translationIsRight(userIsRight: UserIsRight) {
        val record = this.getRoundRecords()[0]
        val recordState = record.state.generalStatus

        val wordRepeated = mWrongRecords.wasAdded(record)
        val currentWordStatistic = currentBase!!.entireDataBase.userStatistic.currentItem

        CheckCommonPresenter.updateRecordState(record, true, wordRepeated)

        // A first-try answer goes through callMoveNext with the record, while an answer after the
        // right button moves on with moveNext alone.
        when (userIsRight) {
            UserIsRight.FIRST_TRY -> callMoveNext(record)
            UserIsRight.AFTER_RIGHT_BUTTON -> moveNext()
        }

        // Statistics are written after the move is started and use the status read before
        // updateRecordState.
        currentWordStatistic.setAnswerRepeat(true, currentBase!!.languagePair)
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
    }

    /**
     * Only shows the animation and changes no record state or statistic.
     */
    override fun translationIsWrong(text: String) {
        typeItView.showWrongTranslateAnimation(text)
    }

    /**
     * Giving up is scored like a wrong answer and is kept in mLastRecordGiveUp. Unlike
     * translationIsFinallyWrong, it writes no setAnswerRepeat entry and ends with tryWordAgain
     * instead of notifying the listener.
     */
    override fun userSurrendered() {
        val record = this.getRoundRecords()[0]
        val wordRepeated = mWrongRecords.wasAdded(record)
        val recordState = record.state.generalStatus
        val currentWordStatistic = currentBase!!.entireDataBase.userStatistic.currentItem

        CheckCommonPresenter.updateRecordState(record, false, wordRepeated)
        mLastRecordGiveUp = record
        mWrongRecords.push(record)

        // The status change is recorded only for a record that mWrongRecords had not seen before
        // this call.
        if (!wordRepeated) {
            currentWordStatistic.setRecordState(
                record,
                CheckCommonPresenter.calculateResultRecordStatus(
                    recordState!!,
                    record.state.generalStatus!!
                ),
                currentBase!!.languagePair
            )
        }
        tryWordAgain()
    }
}
