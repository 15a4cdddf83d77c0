/*
 * Holds logic shared by the repeat presenters: picking due records from a category tree, updating
 * a record's state after an answer or a forgotten word, and mapping state changes to the STATUS
 * logged in user statistics. The affectOnLearningProgress flag chooses between two checked-by
 * markers. BY_REPEAT_MODE is used when answers move records between boxes, and
 * BY_REPEAT_MODE_INTERMEDIATE is used when they only mark records as checked. Every state update
 * ends with state.save().
 */
package com.syladex.fc.presentation.features.games.repeat.presenters

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter
import com.syladex.fc.presentation.features.games.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import app.util2.currentDate

object RepeatCommonPresenter {

    /**
     * Worked cases: previous GAME_LEARNING with new status not HAVE_LEARNED gives REPEATED if
     * correct and LEARNING if wrong. Previous HAVE_LEARNED that stays HAVE_LEARNED gives REPEATED
     * even for a wrong answer, and if it drops it gives LEARNING. Any other previous status is
     * mapped from the new status alone.
     */
    fun calculateResultRecordStatus(previousStatus: IState.GeneralStatus, newStatus: IState.GeneralStatus, correctAnswer: Boolean): STATUS {
        val newStatusResult = if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.LEARNED else STATUS.LEARNING
        return when (previousStatus) {
            IState.GeneralStatus.NEW_WORDS,
            IState.GeneralStatus.GAME_LEARNING,
            IState.GeneralStatus.LEITNER_LEARNING ->
                if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.LEARNED else if (correctAnswer) STATUS.REPEATED else STATUS.LEARNING
            IState.GeneralStatus.HAVE_LEARNED ->
                if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.REPEATED else STATUS.LEARNING
            else -> newStatusResult
        }
    }

    /**
     * Records whose extraStatus is not NORMAL, and any checkedBy other than the two repeat
     * markers, stay NOT_DEFINED, which the caller skips.
     */
    private fun defineRecordsForRepeating(checkedBy: IState.CheckedBy, wordSelectionMode: SimpleGameWordSelectionMode, record: IRecord): GameBaseExtPresenter.LearnedStatus {
        var status = GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
        if (record.state.extraStatus == IState.ExtraStatus.NORMAL) {
            when (checkedBy) {
                // In progress mode a record is picked only if shouldRepeat says it is due on the
                // current date.
                IState.CheckedBy.BY_REPEAT_MODE ->
                    if (record.state.shouldRepeat(currentDate())) {
                        status = GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                    }
                // In intermediate mode every repeatable record is picked. Records already marked
                // for this marker become LEARNED and the rest NOT_LEARNED.
                IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE ->
                    if (record.state.isRepeatable) {
                        status = if (record.state.getCheckedBy(checkedBy)) {
                            GameBaseExtPresenter.LearnedStatus.LEARNED
                        } else {
                            GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                        }
                    }
                else -> {}
            }
        }
        return status
    }

    fun getCheckedBy(affectOnLearningProgress: Boolean) =
        if (affectOnLearningProgress) IState.CheckedBy.BY_REPEAT_MODE else IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE

    private fun updateRecordStateForWrongAnswer(record: IRecord, affectOnLearningProgress: Boolean) {
        with(record.state) {
            // The box action is read before setBoxResult(false), so the branch follows the box the
            // record was in when it was answered.
            val boxAction = box.boxAction
            setBoxResult(false)
            // NOTHING stops after the failed box result. MAKE_NEW_WORD also resets progress. Both
            // move actions clear the current checked-by marker so the record counts as unchecked
            // again. Each return exits the whole function, not just the with block.
            when (boxAction) {
                BoxAction.NOTHING -> return
                BoxAction.MOVE_INTO_PREV_BOX -> clearCheckedBy(getCheckedBy(affectOnLearningProgress))
                BoxAction.MAKE_NEW_WORD -> {
                    resetOnlyProgress(); return
                }
                BoxAction.MOVE_INTO_BOX_1 -> clearCheckedBy(getCheckedBy(affectOnLearningProgress))
            }
        }
    }

    /**
     * Walks depth first: this category's records first, skipping nulls, then recursion into NORMAL
     * sub-categories only. NOT_LEARNED records go to the adder as not checked, and LEARNED ones as
     * current words.
     */
    fun findRecordsForRepeating(checkedBy: IState.CheckedBy, wordSelectionMode: SimpleGameWordSelectionMode, category: IBase, adder: IGameBaseExtPresenterRecordAdder) {
        category.records.forEach { record ->
            if (record != null) {
                val status = defineRecordsForRepeating(checkedBy, wordSelectionMode, record)
                when (status) {
                    GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> adder.addAsNotCheckedRecord(record)
                    GameBaseExtPresenter.LearnedStatus.LEARNED -> adder.addAsCurrentWord(record)
                    else -> {}
                }
            }
        }
        category.subCategories.filter { it.extraStatus == IBase.ExtraStatus.NORMAL }.forEach {
            findRecordsForRepeating(checkedBy, wordSelectionMode, it, adder)
        }
    }

    fun updateRecordState(record: IRecord, correctAnswer: Boolean, alreadyAnsweredNotCorrect: Boolean, affectOnLearningProgress: Boolean) {
        // In intermediate mode the record is marked checked whatever the answer.
        if (!affectOnLearningProgress) {
            record.state.setCheckedBy(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }
        // Only the first answer to a record changes its box. A correct answer sets a positive box
        // result in progress mode and changes nothing in intermediate mode. A wrong answer takes
        // the wrong-answer path in both modes. Later attempts after a wrong answer leave the box
        // untouched, but the state is still saved.
        if (!alreadyAnsweredNotCorrect) {
            if (affectOnLearningProgress) {
                if (correctAnswer)
                    record.state.setBoxResult(true)
                else
                    updateRecordStateForWrongAnswer(record, affectOnLearningProgress)
            } else {
                if (!correctAnswer)
                    updateRecordStateForWrongAnswer(record, affectOnLearningProgress)
            }
        }
        record.state.save()
    }

    fun updateRecordStateForForgottenWord(record: IRecord) {
        // Both markers are cleared so the record counts as unchecked in either mode.
        record.state.clearCheckedBy(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        record.state.clearCheckedBy(IState.CheckedBy.BY_REPEAT_MODE)
        // A record already in the zero box keeps its progress and quality; otherwise its quality
        // is lowered, its progress reset and it is moved to the database's zero box.
        if (!record.state.box.isZeroBox) {
            record.state.updateQuality(false)
            record.state.resetOnlyProgress()
            record.state.box = record.entireDataBase.boxes.zeroBox
        }
        record.state.save()
    }
}
