/*
 * Runs the repeat-mode type-it game on top of TypeItPresenter, grading answers against the
 * spaced-repetition state of the current record, which is always the first entry of
 * getRoundRecords(). Each answer handler reads the record's generalStatus and whether
 * mWrongRecords.wasAdded reports it before calling updateRecordState, so the old and new status
 * can be compared afterwards. The status change is written to the user statistics only when the
 * record had not been pushed before. mWrongRecords is the shared state across handlers: it is
 * cleared when a new word set is built, pushed on final wrong answers and surrenders, and emptied
 * of a record that is forgotten.
 */
package com.syladex.fc.presentation.features.games.repeat.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.TypeItPresenter
import com.syladex.fc.presentation.features.games.repeat.presenters.RepeatCommonPresenter.calculateResultRecordStatus
import com.syladex.fc.presentation.features.games.repeat.presenters.RepeatCommonPresenter.updateRecordState
import com.syladex.fc.statistic.sqlite.IState

class RepeatTypeItPresenter: TypeItPresenter(){

    /**
     * Forgetting drops the record from mWrongRecords so its earlier wrong answers no longer count,
     * then advances without writing answer statistics.
     */
    override fun forgetWord(word: IWord?) {
        val currentRecord = getRoundRecords()[0]
        RepeatCommonPresenter.updateRecordStateForForgottenWord(currentRecord)
        if (mWrongRecords.contains(currentRecord)) {
            mWrongRecords.remove(currentRecord)
        }
        moveNext()
    }

    /**
     * Recomputed on every read from mAffectOnLearningProgress, so a change to that flag changes
     * which statistics the next word set is drawn from.
     */
    override val checkedBy: IState.CheckedBy get() = RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        // In BY_REPEAT_MODE the intermediate statistics are cleared before records are selected.
        if (checkedBy == IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }

        // word selection and user status modes keep their defaults
        makeCurrentWordSetExt(checkedBy) { checkedByValue, selectionMode, base, recordAdder ->
            RepeatCommonPresenter.findRecordsForRepeating(checkedByValue, selectionMode, base, recordAdder)
        }
    }

    override fun nextGame() {
        // Counts the candidates with the same finder that makeCurrentWordSet uses; an empty result
        // ends the session with the all-words-learned dialog. The !! throws if
        // spacedRepetitionSettings is null.
        val wordsValue = findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, RepeatCommonPresenter::findRecordsForRepeating)
        if( wordsValue.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(wordForRecord: IWord?) {
    }

    override fun translationIsFinallyWrong() {
        val currentRecord = getRoundRecords()[0]
        // Captured before updateRecordState so calculateResultRecordStatus can compare the old
        // status with the new one.
        val generalStatusPrev = currentRecord.state.generalStatus
        // Read before the push on the next lines, so it tells whether this record had already been
        // pushed earlier.
        val wrongRecordWasPushed = mWrongRecords.wasAdded(currentRecord)
        val statisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        updateRecordState(currentRecord, correctAnswer = false, alreadyAnsweredNotCorrect = wrongRecordWasPushed, affectOnLearningProgress = mAffectOnLearningProgress)
        mWrongRecords.push(currentRecord)
        statisticItem.setAnswerRepeat(false, currentBase!!.languagePair)
        // Only the first failure of a record writes a status change; repeated failures add only
        // the answer count above.
        if (!wrongRecordWasPushed) {
            val generalStatusNow = currentRecord.state.generalStatus
            val resultRecordStatus =  calculateResultRecordStatus(generalStatusPrev, generalStatusNow, false)
            statisticItem.setRecordState(
                    currentRecord,
                    resultRecordStatus,
                    currentBase!!.languagePair
            )
        }
        fireListenerOnAfterShow(currentRecord)
    }

    override fun translationIsRight(userIsRight: UserIsRight) {
        val currentRecord = getRoundRecords()[0]
        val generalStatusPrev =  currentRecord.state.generalStatus
        val wrongRecordWasPushed = mWrongRecords.wasAdded(currentRecord)
        val statisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        updateRecordState(currentRecord, correctAnswer = true, alreadyAnsweredNotCorrect = wrongRecordWasPushed, affectOnLearningProgress = mAffectOnLearningProgress)

        // currentRecord was captured before advancing, so the statistics written below still refer
        // to the answered record.
        when(userIsRight){
            UserIsRight.FIRST_TRY-> callMoveNext(currentRecord)
            UserIsRight.AFTER_RIGHT_BUTTON-> moveNext()
        }

        statisticItem.setAnswerRepeat(true, currentBase!!.languagePair)
        if (!wrongRecordWasPushed) {
            val generalStatusNow = currentRecord.state.generalStatus
            val resultRecordStatus =  calculateResultRecordStatus(generalStatusPrev, generalStatusNow, true)
            statisticItem.setRecordState(
                    currentRecord,
                    resultRecordStatus,
                    currentBase!!.languagePair
            )
        }
        fireListenerOnAfterShow(currentRecord)
    }

    /**
     * A non-final wrong attempt only animates; neither record state nor statistics change.
     */
    override fun translationIsWrong(text: String) {
        typeItView.showWrongTranslateAnimation(text)
    }

    /**
     * Follows the same steps as a final wrong answer but counts no answer, remembers the record in
     * mLastRecordGiveUp and retries the word instead of notifying listeners.
     */
    override fun userSurrendered() {
        val currentRecord = getRoundRecords()[0]
        val recordWasPushed = mWrongRecords.wasAdded(currentRecord)
        val generalStatusPrev = currentRecord.state.generalStatus
        val statisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        updateRecordState(currentRecord, correctAnswer = false, alreadyAnsweredNotCorrect = recordWasPushed, affectOnLearningProgress = mAffectOnLearningProgress)
        mLastRecordGiveUp = currentRecord
        mWrongRecords.push(currentRecord)
        if (!recordWasPushed) {
            val generalStatusNow = currentRecord.state.generalStatus
            val resultRecordStatus =  calculateResultRecordStatus(generalStatusPrev, generalStatusNow, false)
            statisticItem.setRecordState(
                    currentRecord,
                    resultRecordStatus,
                    currentBase!!.languagePair
            )
        }
        tryWordAgain()
    }
}
