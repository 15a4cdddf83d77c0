/*
 * Runs the repeat variant of the recall game. Each word set comes from
 * RepeatCommonPresenter.findRecordsForRepeating, under the mode given by checkedBy. An answer
 * updates the record's state and the user's statistic item, and nextGame checks whether any repeat
 * records remain. mWrongRecords is cleared when a set is built and gets each wrongly answered
 * record.
 */
package com.syladex.fc.game.repeat.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.RecallItPresenter
import com.syladex.fc.statistic.sqlite.IState

class RepeatRecallItPresenter : RecallItPresenter() {

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        // The BY_REPEAT_MODE_INTERMEDIATE statistics are cleared only when the mode is
        // BY_REPEAT_MODE, before the new set is built.
        if (checkedBy == IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }
        makeCurrentWordSetExt(
                checkedBy = checkedBy,
                findRecordsSearch = RepeatCommonPresenter::findRecordsForRepeating
        )
    }

    override val checkedBy: IState.CheckedBy
        get() {
            return RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)
        }

    override fun translateSelected(translate: IWord?) {
        val question = roundRecords[0]
        // A non-null translate counts as a correct answer, and null counts as wrong.
        val trueTranslateSelected = translate != null
        val item = currentBase.entireDataBase.userStatistic.currentItem
        // The level is read before updateRecordState so that the levels before and after the
        // update can be compared below.
        val learningLevel = question.state.generalStatus
        // This is read before the push below, so a wrong answer given now cannot mark itself as a
        // mistake.
        val isMistake = mWrongRecords.wasAdded(question)

        RepeatCommonPresenter.updateRecordState(question, trueTranslateSelected, isMistake, mAffectOnLearningProgress)

        if (!trueTranslateSelected) {
            mWrongRecords.push(question)
        }

        item.setAnswerRepeat(trueTranslateSelected, currentBase.languagePair)
        if (!isMistake) {
            val learningLevelAfter = question.state.generalStatus
            val recordStatus = RepeatCommonPresenter.calculateResultRecordStatus(learningLevel, learningLevelAfter, trueTranslateSelected)
            item.setRecordState(question, recordStatus, currentBase.languagePair)
        }
        fireListenerOnAfterShow(question)
        callMoveNext(question)
    }

    override fun forgetWord(word: IWord?) {
        val question = roundRecords[0]
        RepeatCommonPresenter.updateRecordStateForForgottenWord(question)
        moveNext()
    }

    override fun nextGame() {
        val listOfRecords = findNumberOfWordsExt(
                checkedBy = checkedBy,
                wordSetSelectionMode = spacedRepetitionSettings.wordSelectionMode,
                findRecordsSearch = RepeatCommonPresenter::findRecordsForRepeating
        )
        // An empty list means no record is left for repeating under this mode.
        if (listOfRecords.isEmpty()) {
            sayThatAllWordsLearned()
        } else {
            askForNextRound(checkedBy)
        }
    }

}
