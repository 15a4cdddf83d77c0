/*
 * Runs the pair-it game in single-mode flow, with records found by SimpleModeCommonPresenter and
 * checks tagged BY_ONE_GAME_MODE. Once both a word and a translation are selected, check compares
 * the records that own them. It then updates the word's record state, counts the answer and logs
 * the status change in the current user statistic item. Finally it notifies listeners with null.
 * No list of missed records is kept, so every attempt logs a status change.
 */
package com.syladex.fc.game.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.game.learn.presenter.PairItPresenter
import com.syladex.fc.statistic.sqlite.IState

class SimpleModePairItPresenter : PairItPresenter() {
    override fun getCheckedBy(): IState.CheckedBy {
        return IState.CheckedBy.BY_ONE_GAME_MODE
    }

    override fun makeCurrentWordSet() {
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

    override fun check() {
        // Nothing happens until both sides of a pair are selected.
        if (this.currSelWord != null && this.currSelTrans != null) {
            val wordRecord = this.currSelWord!!.parent as IRecord
            val translateRecord = this.currSelTrans!!.parent as IRecord
            val generalStatus = wordRecord.state.getGeneralStatus()
            // A pair is correct when both selected words belong to the same record, compared by
            // id.
            val correctAnswer = wordRecord.id == translateRecord.id
            val userStatisticItem = currentBase.entireDataBase.userStatistic.currentItem
            // wasAdded is passed as false, so each wrong pair is rated as a first miss.
            SimpleModeCommonPresenter.updateRecordState(
                wordRecord,
                correctAnswer,
                false,
                spacedRepetitionSettings.wordSelectionMode
            )
            userStatisticItem.setAnswer(correctAnswer, currentBase.languagePair)
            // Compared with the status read before the update to decide what result to log.
            val newGeneralStatus = wordRecord.state.getGeneralStatus()
            val ur = SimpleModeCommonPresenter.calculateResultRecordStatus(
                generalStatus,
                newGeneralStatus,
                correctAnswer,
                spacedRepetitionSettings.wordSelectionMode
            )
            userStatisticItem.setRecordState(wordRecord, ur, currentBase.languagePair)
            if (correctAnswer) {
                correctPairSelected()
                // Only a correct pair advances; after a wrong pair the game does not advance.
                callMoveNext(wordRecord)
            } else {
                notCorrectPairSelected()
            }
            // Listeners get null because a pair involves two records rather than one shown record.
            fireListenerOnBeforeShow(null)
            fireListenerOnAfterShow(null)
        }
    }
}
