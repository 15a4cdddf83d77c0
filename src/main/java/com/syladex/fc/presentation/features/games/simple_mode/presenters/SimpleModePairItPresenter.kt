/*
 * Drives the simple-mode pair-matching game, where the user links a word to its translation.
 * Building the word set and counting the words left both go through
 * SimpleModeCommonPresenter.findRecordsForSimpleMode, with the BY_ONE_GAME_MODE flag and the word
 * selection mode from spacedRepetitionSettings. check compares the records behind the two current
 * selections, updates the word's record state and writes the answer and the status change to the
 * current user statistic item. It then tells listeners to redraw. spacedRepetitionSettings and
 * currentBase must be set before any method runs, because each is dereferenced with !!.
 */
package com.syladex.fc.presentation.features.games.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.presentation.features.games.learn.presenter.PairItPresenter
import com.syladex.fc.statistic.sqlite.IState

class SimpleModePairItPresenter : PairItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_ONE_GAME_MODE

    override fun makeCurrentWordSet() {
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
        // Another round is offered only while some record still qualifies; otherwise the game
        // reports that every word is learned.
        if (wordsToLearn.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun check() {
        val leftDataBaseHolder = currSelWord
        val rightDataBaseHolder = currSelTrans
        // Nothing happens until both a word and a translation are selected.
        if (leftDataBaseHolder != null && rightDataBaseHolder != null) {
            val record = leftDataBaseHolder.parent as IRecord
            val recordRight = rightDataBaseHolder.parent as IRecord
            // The status is read before updateRecordState so calculateResultRecordStatus can
            // compare the before and after values.
            val oldGeneralStatus = record.state.generalStatus
            // A pair counts as correct only when both selected holders belong to records with the
            // same id.
            val correct = record.id == recordRight.id
            val userStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem

            if (correct) {
                // Only the left (word) record's state changes, in both branches, and the third
                // argument is always false here.
                SimpleModeCommonPresenter.updateRecordState(
                    record, true, false,
                    spacedRepetitionSettings!!.wordSelectionMode
                )
                userStatisticItem.setAnswer(true, currentBase!!.languagePair)
                val newGeneralStatus = record.state.generalStatus
                userStatisticItem.setRecordState(
                    record,
                    SimpleModeCommonPresenter.calculateResultRecordStatus(
                        oldGeneralStatus!!, newGeneralStatus!!, correct, spacedRepetitionSettings!!.wordSelectionMode
                    ),
                    currentBase!!.languagePair
                )
                correctPairSelected()
                // Only a correct pair advances; after a wrong pair the same round stays open for
                // another try.
                callMoveNext(record)
            } else {
                SimpleModeCommonPresenter.updateRecordState(
                    record, false, false,
                    spacedRepetitionSettings!!.wordSelectionMode
                )
                userStatisticItem.setAnswer(false, currentBase!!.languagePair)
                val newGeneralStatus = record.state.generalStatus
                userStatisticItem.setRecordState(
                    record,
                    SimpleModeCommonPresenter.calculateResultRecordStatus(
                        oldGeneralStatus!!, newGeneralStatus!!, correct, spacedRepetitionSettings!!.wordSelectionMode
                    ),
                    currentBase!!.languagePair
                )
                notCorrectPairSelected()
            }
            // Both listener calls pass null and run after either outcome.
            fireListenerOnBeforeShow(null)
            fireListenerOnAfterShow(null)
        }
    }
}
