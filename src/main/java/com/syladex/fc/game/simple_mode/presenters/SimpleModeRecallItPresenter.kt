/*
 * Runs the recall-it game in single-mode flow, with records found by SimpleModeCommonPresenter and
 * checks tagged BY_ONE_GAME_MODE. The user reports whether they recalled the first round record,
 * and translateSelected updates that record's state and counts the answer. A status change is
 * logged only on the record's first miss in the word set, which is tracked in mWrongRecords. The
 * game advances after every answer, right or wrong. forgetWord only marks the record forgotten and
 * advances, writing nothing to the user statistic.
 */
package com.syladex.fc.game.simple_mode.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.RecallItPresenter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem

class SimpleModeRecallItPresenter : RecallItPresenter() {
    override fun forgetWord(word: IWord?) {
        // The word argument is not used; the first round record is the one marked forgotten.
        val wordRecord = roundRecords[0]
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(wordRecord)
        moveNext()
    }

    override fun getCheckedBy(): IState.CheckedBy {
        return IState.CheckedBy.BY_ONE_GAME_MODE
    }

    override fun makeCurrentWordSet() {
        // Resetting here makes each new word set start with no records marked as missed.
        mWrongRecords.clear()
        makeCurrentWordSetExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            findRecords = SimpleModeCommonPresenter::findRecordsForSimpleMode
        )
    }

    override fun nextGame() {
        val words =
            findNumberOfWordsExt(
                checkedBy,
                spacedRepetitionSettings.wordSelectionMode,
                SimpleModeCommonPresenter::findRecordsForSimpleMode
            )
        if (words.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {
        val wordRecord = roundRecords[0]
        // Any non-null word counts as recalled and only null counts as a miss; the word's value is
        // not compared.
        val correctAnswer = translate != null
        val userStatisticItem: IUserStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        val generalStatus = wordRecord.state.getGeneralStatus()
        // Read before the push below, so a first miss still logs its status change.
        val wasAdded = mWrongRecords.wasAdded(wordRecord)
        SimpleModeCommonPresenter.updateRecordState(
            wordRecord,
            correctAnswer,
            wasAdded,
            spacedRepetitionSettings.wordSelectionMode
        )
        if (!correctAnswer) {
            // Later attempts on this record within the same set will see wasAdded as true and skip
            // status logging.
            mWrongRecords.push(wordRecord)
        }
        userStatisticItem.setAnswer(correctAnswer, currentBase.languagePair)
        if (!wasAdded) {
            val newGeneralStatus = wordRecord.state.getGeneralStatus()
            val ur = SimpleModeCommonPresenter.calculateResultRecordStatus(
                generalStatus,
                newGeneralStatus,
                correctAnswer,
                spacedRepetitionSettings.wordSelectionMode
            )
            userStatisticItem.setRecordState(wordRecord, ur, currentBase.languagePair)
        }
        fireListenerOnAfterShow(wordRecord)
        // Unlike guess-it, the game advances even after a miss.
        callMoveNext(wordRecord)
    }
}
