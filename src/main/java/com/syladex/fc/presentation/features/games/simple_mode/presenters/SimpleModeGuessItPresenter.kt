/*
 * Runs the guess-it game on the one-game-mode check flag and hands record selection and state
 * updates to SimpleModeCommonPresenter. Building a word set and starting the next round both use
 * findRecordsForSimpleMode with the configured word selection mode. When an option is chosen, the
 * status is read before the update so statistics can compare old and new states. A wrong answer
 * pushes the record to mWrongRecords, so further answers on it in the same set leave its state
 * alone.
 */
package com.syladex.fc.presentation.features.games.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.GuessItPresenter
import com.syladex.fc.statistic.sqlite.IState

class SimpleModeGuessItPresenter : GuessItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_ONE_GAME_MODE

    override fun makeCurrentWordSet() {
        // Cleared so a new set starts with no record marked as already answered wrong.
        mWrongRecords.clear()
        // the third parameter keeps its default value
        makeCurrentWordSetExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode) { by, mode, category, adder ->
            SimpleModeCommonPresenter.findRecordsForSimpleMode(by, mode, category, adder)
        }
    }

    override fun nextGame() {
        val result = findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, SimpleModeCommonPresenter::findRecordsForSimpleMode)
        // A non-empty result means some words are still left to play.
        if (result.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {

        // Only the first record of the round is checked against the chosen option.
        val record: IRecord = getRoundRecords()[0]!!
        val correctAnswer = getCheckingWord(record) == translate
        val userStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        // Read before updateRecordState, because calculateResultRecordStatus needs the status from
        // before the answer.
        val previousStatus: IState.GeneralStatus? = record.state.generalStatus
        val alreadyAnsweredNotCorrect : Boolean = mWrongRecords.wasAdded(record)

        SimpleModeCommonPresenter.updateRecordState(record, correctAnswer, alreadyAnsweredNotCorrect, spacedRepetitionSettings!!.wordSelectionMode)
        userStatisticItem.setAnswer(correctAnswer, currentBase!!.languagePair)

        // The answer count is updated on every attempt, but the record state statistic only on the
        // first answer to the record.
        if (!alreadyAnsweredNotCorrect) {
            val newStatus: IState.GeneralStatus? = record.state.generalStatus
            userStatisticItem.setRecordState(record, SimpleModeCommonPresenter.calculateResultRecordStatus(previousStatus!!, newStatus!!, correctAnswer, spacedRepetitionSettings!!.wordSelectionMode), currentBase!!.languagePair)
        }

        fireListenerOnAfterShow(record)

        if (correctAnswer) {
            correctOptionSelected(translate!!)
            callMoveNext(translate.parent as IRecord)
        } else {
            notCorrectOptionSelected(translate!!)
            // Pushed so the next attempt on this record passes alreadyAnsweredNotCorrect as true.
            mWrongRecords.push(record)
        }
    }

    override fun forgetWord(word: IWord?) {
        // Acts on the first record of the round, then moves on without waiting for an answer.
        val record: IRecord = getRoundRecords()[0]!!
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(record)
        moveNext()
    }
}
