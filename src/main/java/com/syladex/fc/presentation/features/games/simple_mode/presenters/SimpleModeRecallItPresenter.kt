/*
 * Drives the simple-mode recall game, where the user either gives the translation of the first
 * round record or marks it forgotten. The word set and the remaining-word count come from
 * SimpleModeCommonPresenter.findRecordsForSimpleMode under the BY_ONE_GAME_MODE flag.
 * mWrongRecords collects records answered wrongly and is emptied whenever a new word set is built.
 * Each answer updates the record state and the user statistic before the game moves on.
 */
package com.syladex.fc.presentation.features.games.simple_mode.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.RecallItPresenter
import com.syladex.fc.statistic.sqlite.IState

class SimpleModeRecallItPresenter : RecallItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_ONE_GAME_MODE

    override fun makeCurrentWordSet() {
        // Emptied first so that wrong answers from an earlier set do not mark records in the new
        // one.
        mWrongRecords.clear()

        makeCurrentWordSetExt(
            checkedBy,
            spacedRepetitionSettings!!.wordSelectionMode
        ) { by, mode, base, recordAdder ->
            SimpleModeCommonPresenter.findRecordsForSimpleMode(by, mode, base, recordAdder)
        }
    }

    override fun nextGame() {
        val wordsToLearn =
            findNumberOfWordsExt(
                checkedBy, spacedRepetitionSettings!!.wordSelectionMode,
                SimpleModeCommonPresenter::findRecordsForSimpleMode
            )
        if (wordsToLearn.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun translateSelected(translate: IWord?) {
        // Only the first record of the round is judged, and a null translate means a wrong answer.
        val record = getRoundRecords()[0]
        val correct = translate != null
        val userStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        val oldGeneralStatus = record.state.generalStatus
        // This is read before the push below, so a wrong answer in this call cannot set its own
        // flag.
        val supposedWrongAnswer = mWrongRecords.wasAdded(record)
        SimpleModeCommonPresenter.updateRecordState(
            record,
            correct,
            supposedWrongAnswer,
            spacedRepetitionSettings!!.wordSelectionMode
        )
        if (!correct) {
            mWrongRecords.push(record)
        }
        userStatisticItem.setAnswer(correct, currentBase!!.languagePair)
        // The answer is always logged, but the status change is logged only when the record was
        // not flagged as an earlier wrong answer.
        if (!supposedWrongAnswer) {
            val newGeneralStatus = record.state.generalStatus
            userStatisticItem.setRecordState(
                record,
                SimpleModeCommonPresenter.calculateResultRecordStatus(
                    oldGeneralStatus!!, newGeneralStatus!!, correct, spacedRepetitionSettings!!.wordSelectionMode
                ), currentBase!!.languagePair
            )
        }
        fireListenerOnAfterShow(record)
        callMoveNext(record)
    }

    override fun forgetWord(word: IWord?) {
        val record = getRoundRecords()[0]
        // The word argument is ignored and the first round record is used; this path writes no
        // user statistic and calls moveNext instead of callMoveNext.
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(record!!)
        moveNext()
    }
}
