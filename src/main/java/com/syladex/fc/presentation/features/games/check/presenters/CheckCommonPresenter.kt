/*
 * Holds the check-mode rules that the check presenters share: which records of a category tree
 * enter a round, how an answer or a forgotten word changes a record's stored state, and how the
 * status before and after an answer maps to a user-statistic status. findRecordsForChecking walks
 * the tree, classifies each record through defineRecordsForChecking and hands it to the adder.
 * Both update methods change record.state and then call save().
 */
package com.syladex.fc.presentation.features.games.check.presenters

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter
import com.syladex.fc.presentation.features.games.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import com.syladex.fc.userstatistic.sqlite.enums.STATUS

object CheckCommonPresenter {

    val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_CHECK_MODE

    /**
     * When alreadyAnsweredNotCorrect is true, the state is left as it is but still saved, so a
     * retried record neither gains the check flag nor takes the wrong-answer penalty.
     */
    fun updateRecordState(
        record: IRecord,
        correctAnswer: Boolean,
        alreadyAnsweredNotCorrect: Boolean
    ) {
        if (!alreadyAnsweredNotCorrect) {
            if (correctAnswer)
                record.state.setCheckedBy(checkedBy)
            else
                updateRecordStateForWrongAnswer(record)
        }
        record.state.save()
    }

    /**
     * The check flag is cleared every time. Quality, progress and box are reset only when the
     * record is not already in the zero box, so forgetting a word twice does not lower its quality
     * twice.
     */
    fun updateRecordStateForForgottenWord(record: IRecord) {
        record.state.clearCheckedBy(IState.CheckedBy.BY_CHECK_MODE)
        if (!record.state.box.isZeroBox) {
            record.state.updateQuality(false)
            record.state.resetOnlyProgress()
            record.state.setBox(record.entireDataBase.boxes.zeroBox)
        }
        record.state.save()
    }

    private fun updateRecordStateForWrongAnswer(aRecord: IRecord) {
        // The box action is read before setBoxResult(false), so the switch follows the box the
        // record held when it was answered, whatever that call changes.
        val boxAction = aRecord.state.box.boxAction
        aRecord.state.setBoxResult(false)
        // NOTHING keeps the check flag, and MAKE_NEW_WORD resets progress but also keeps the flag.
        // Both move actions clear the flag, so the record counts as unchecked again.
        when (boxAction) {
            BoxAction.NOTHING -> {
            }
            BoxAction.MAKE_NEW_WORD -> {
                aRecord.state.resetOnlyProgress()
            }
            BoxAction.MOVE_INTO_PREV_BOX -> {
                aRecord.state.clearCheckedBy(checkedBy)
            }
            BoxAction.MOVE_INTO_BOX_1 -> {
                aRecord.state.clearCheckedBy(checkedBy)
            }
        }
    }

    private fun defineRecordsForChecking(
        checkedBy: IState.CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        aRecord: IRecord
    ): GameBaseExtPresenter.LearnedStatus {
        var status = GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
        // Only records with NORMAL extra status and the BY_CHECK_MODE flag are classified. A
        // learned record becomes LEARNED if its flag is set and NOT_LEARNED otherwise, and every
        // other case stays NOT_DEFINED.
        if (aRecord.state.extraStatus === IState.ExtraStatus.NORMAL) {
            when (checkedBy) {
                IState.CheckedBy.BY_CHECK_MODE -> {
                    status = if (aRecord.state.isLearned) {
                        val checkResult: Boolean = aRecord.state.getCheckedBy(checkedBy)
                        if (checkResult) GameBaseExtPresenter.LearnedStatus.LEARNED else GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                    } else GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
                }
                else -> {}
            }
        }
        return status
    }

    fun calculateResultRecordStatus(
        previousStatus: IState.GeneralStatus,
        newStatus: IState.GeneralStatus
    ): STATUS {
        // For example, a record that was not HAVE_LEARNED and becomes HAVE_LEARNED gives LEARNED.
        // HAVE_LEARNED to HAVE_LEARNED gives REPEATED, and any move to a status other than
        // HAVE_LEARNED gives LEARNING.
        var result = if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.LEARNED else STATUS.LEARNING
        if (previousStatus == IState.GeneralStatus.HAVE_LEARNED) {
            result = if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.REPEATED else STATUS.LEARNING
        }
        return result
    }

    fun findRecordsForChecking(
        checkedBy: IState.CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        category: IBase,
        adder: IGameBaseExtPresenterRecordAdder
    ) {
        // Null entries and NOT_DEFINED records are skipped. NOT_LEARNED records go in as not
        // checked, and LEARNED records go in as current words.
        for (aRecord in category.records) {
            if (aRecord != null) {
                val learnedStatus = defineRecordsForChecking(
                    checkedBy,
                    wordSelectionMode,
                    aRecord
                )
                when (learnedStatus) {
                    GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> adder.addAsNotCheckedRecord(
                        aRecord
                    )
                    GameBaseExtPresenter.LearnedStatus.LEARNED -> adder.addAsCurrentWord(aRecord)
                    else -> {}
                }
            }
        }
        // Subcategories are visited depth-first after this category's own records, and a
        // subcategory whose status is not NORMAL is skipped with its whole subtree.
        for (sBase in category.subCategories) {
            if (sBase.extraStatus === IBase.ExtraStatus.NORMAL) {
                findRecordsForChecking(checkedBy, wordSelectionMode, sBase, adder)
            }
        }
    }
}
