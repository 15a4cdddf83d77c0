/*
 * Runs the recall game in repeat mode, scoring the first round record on each answer. A null
 * translation counts as a miss and pushes the record into mWrongRecords, which is cleared with
 * each new word set. A record already in that list counts as a retry, so its record-state
 * statistic is not updated again. forgetWord marks the record as forgotten and moves on without
 * touching the answer statistic.
 */
package com.syladex.fc.presentation.features.games.repeat.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.RecallItPresenter
import com.syladex.fc.statistic.sqlite.IState

class RepeatRecallItPresenter : RecallItPresenter() {

    override val checkedBy: IState.CheckedBy get() = RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        if (checkedBy == IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }
        makeCurrentWordSetExt(checkedBy, findRecordsForLearning = RepeatCommonPresenter::findRecordsForRepeating)
    }

    override fun nextGame() {
        if (findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, RepeatCommonPresenter::findRecordsForRepeating).isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {
        val record = getRoundRecords()[0]
        // Any non-null translation counts as correct; it is not compared with the record here.
        val success = translate != null
        val uStItem = currentBase!!
            .entireDataBase
            .userStatistic
            .currentItem
        val beforeGS = record.state.generalStatus
        // This is read before the push below, so a first miss is not treated as a retry.
        val isWasInWrongRecords = mWrongRecords.wasAdded(record)
        RepeatCommonPresenter.updateRecordState(record, success, isWasInWrongRecords, mAffectOnLearningProgress)
        if (! success) {
            mWrongRecords.push(record)
        }

        uStItem.setAnswerRepeat(success, currentBase!!.languagePair)
        if (! isWasInWrongRecords) { // don't update status of the record if this is the second try
            val afterGS = record.state.generalStatus
            uStItem.setRecordState(
                record,
                RepeatCommonPresenter.calculateResultRecordStatus(beforeGS, afterGS, success),
                currentBase!!.languagePair
            )
        }

        fireListenerOnAfterShow(record)

        // Advances whether or not the answer was correct.
        callMoveNext(record)
    }

    /**
     * Unlike translateSelected, this makes no user-statistic call and uses moveNext instead of
     * callMoveNext.
     */
    override fun forgetWord(word: IWord?) {
        val rec: IRecord = getRoundRecords()[0]
        RepeatCommonPresenter.updateRecordStateForForgottenWord(rec)
        // next
        moveNext()
    }
}
