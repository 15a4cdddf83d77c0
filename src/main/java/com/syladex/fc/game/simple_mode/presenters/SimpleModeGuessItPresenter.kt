/*
 * Runs the guess-it game in single-mode flow, where SimpleModeCommonPresenter picks the records
 * and every check is tagged BY_ONE_GAME_MODE. When an option is picked, the first round record's
 * state is updated and the answer is counted in the current user statistic item. The record's
 * status change is logged only on its first miss in the current word set. mWrongRecords is shared
 * state: makeCurrentWordSet clears it, and translateSelected reads it and then adds to it.
 */
package com.syladex.fc.game.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.GuessItPresenter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem

class SimpleModeGuessItPresenter : GuessItPresenter() {
    override fun makeCurrentWordSet() {
        // Clearing before a new set is built means a record missed in an earlier set counts as a
        // first attempt again.
        mWrongRecords.clear();
        makeCurrentWordSetExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            findRecords = SimpleModeCommonPresenter::findRecordsForSimpleMode
        )
    }

    override fun getCheckedBy(): IState.CheckedBy {
        return IState.CheckedBy.BY_ONE_GAME_MODE
    }

    override fun nextGame() {
        val words =
            findNumberOfWordsExt(
                checkedBy,
                spacedRepetitionSettings.wordSelectionMode,
                SimpleModeCommonPresenter::findRecordsForSimpleMode
            )
        // An empty result ends the session with the all-learned message instead of offering
        // another round.
        if (words.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {
        val wordRecord = roundRecords[0]
        // Only the first round record is checked, by equality between its checking word and the
        // chosen word.
        val correctAnswer = getCheckingWord(wordRecord) == translate
        val userStatisticItem: IUserStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
        // Read before the update so it can be compared with the status afterwards.
        val generalStatus = wordRecord.state.getGeneralStatus()
        // True when this record was already missed in this word set; read before the push below,
        // so the current attempt does not count itself.
        val wasAdded = mWrongRecords.wasAdded(wordRecord)
        SimpleModeCommonPresenter.updateRecordState(
            wordRecord,
            correctAnswer,
            wasAdded,
            spacedRepetitionSettings.wordSelectionMode
        )
        userStatisticItem.setAnswer(correctAnswer, currentBase.languagePair)
        // Repeat attempts on an already missed record still count as answers but log no new
        // status.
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
        if (correctAnswer) {
            correctOptionSelected(translate!!)
            val record = translate.parent as IRecord
            // Advances with the record owning the chosen word, which is wordRecord's match when
            // the answer is correct.
            callMoveNext(record)
        } else {
            notCorrectOptionSelected(translate!!)
            // A wrong pick does not advance, so the same record stays for another try.
            mWrongRecords.push(wordRecord)
        }
    }

    override fun forgetWord(word: IWord?) {
        val wordRecord = roundRecords[0]
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(wordRecord)
        moveNext()
    }
}
