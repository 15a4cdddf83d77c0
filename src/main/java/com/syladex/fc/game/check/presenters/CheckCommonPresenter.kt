/*
 * Holds the shared rules of the check games. It decides which learned records are offered, how an
 * answer changes a record's state, and how that change maps to a statistics status.
 * findRecordsForChecking walks a category and its normal sub-categories and sorts learned records
 * through the adder. Presenters then call updateRecordState after each answer,
 * updateRecordStateForForgottenWord when a word is forgotten, and calculateResultRecordStatus to
 * compare the status before and after the update.
 */
package com.syladex.fc.game.check.presenters

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter.LearnedStatus
import com.syladex.fc.game.common.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.IState.CheckedBy
import com.syladex.fc.statistic.sqlite.IState.GeneralStatus
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import com.syladex.fc.userstatistic.sqlite.enums.STATUS

object CheckCommonPresenter {
    fun getCheckedBy(): CheckedBy {
        return CheckedBy.BY_CHECK_MODE
    }

    /**
     * Обновление состояния(возможно состояние слова изменится на 'изучено', либо не изучено, в зависимости от дефолтного бокса)
     */
    fun updateRecordState(record: IRecord, correctAnswer: Boolean, alreadyAnsweredNotCorrect: Boolean) {
        // Only a first answer changes the check flag or box. After an earlier wrong answer, the
        // state is only saved.
        if (alreadyAnsweredNotCorrect == false) {
            if (correctAnswer == true) {
                record.state.setCheckedBy(getCheckedBy())
            } else {
                updateRecordStateForWrongAnswer(record)
            }
        }

        record.state.save()
    }

    fun updateRecordStateForForgottenWord(record: IRecord) {
        record.state.clearCheckedBy(getCheckedBy())
        // Records already in the zero box keep their quality and progress and only lose the check
        // flag.
        if (record.state.box.isZeroBox == false) {
            record.state.updateQuality(false)
            record.state.resetOnlyProgress()
            // The zero box is taken from the record's own database.
            record.state.setBox(record.entireDataBase.boxes.zeroBox)
        }

        record.state.save()
    }

    private fun updateRecordStateForWrongAnswer(record: IRecord) {
        // The action is read from the box the record was in before the wrong result is recorded.
        val boxAction = record.state.box.boxAction
        record.state.setBoxResult(false)

        // NOTHING keeps the check flag. Moving into box 1 or the previous box clears it.
        // MAKE_NEW_WORD resets progress but leaves the flag unchanged.
        when (boxAction) {
            BoxAction.NOTHING -> {}
            BoxAction.MOVE_INTO_BOX_1 -> record.state.clearCheckedBy(getCheckedBy())
            BoxAction.MAKE_NEW_WORD -> record.state.resetOnlyProgress()
            BoxAction.MOVE_INTO_PREV_BOX -> record.state.clearCheckedBy(getCheckedBy())
            else -> throw NoWhenBranchMatchedException()
        }
        return
    }

    fun findRecordsForChecking(
        checkedBy: CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        category: IBase,
        adder: IGameBaseExtPresenterRecordAdder
    ) {
        val iterator = category.records.iterator()
        while (iterator.hasNext()) {
            // Null entries are skipped.
            var record = iterator.next() as IRecord?
            if (record == null) {
                continue
            }
            val resultState = defineRecordsForChecking(checkedBy, wordSelectionMode, record)
            when (resultState) {
                LearnedStatus.NOT_DEFINED -> {
                }

                LearnedStatus.LEARNED -> adder.addAsCurrentWord(record)
                LearnedStatus.NOT_LEARNED -> adder.addAsNotCheckedRecord(record)
            }
        }
        // Records of a category are added before those of its sub-categories. Recursion enters
        // only sub-categories whose extra status is NORMAL.
        val iterator2 = category.subCategories.iterator()
        while (iterator2.hasNext()) {
            var base = iterator2.next()
            if (base.extraStatus === IBase.ExtraStatus.NORMAL) {
                findRecordsForChecking(checkedBy, wordSelectionMode, base, adder)
            }
        }
    }

    private fun defineRecordsForChecking(
        checkedBy: CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode?,
        record: IRecord
    ): LearnedStatus {
        var result = LearnedStatus.NOT_DEFINED
        // Records with a non-normal extra status stay NOT_DEFINED and are never passed to the
        // adder.
        if (record.state.extraStatus !== IState.ExtraStatus.NORMAL) {
            return result
        }
        when (checkedBy) {
            CheckedBy.BY_CHECK_MODE -> {
                // Unlearned records stay NOT_DEFINED. Learned but unchecked records become
                // NOT_LEARNED and are added as not-checked, while checked ones become LEARNED and
                // are added as current words.
                if (record.state.isLearned) {
                    if (record.state.getCheckedBy(checkedBy) == false) {
                        result = LearnedStatus.NOT_LEARNED
                    } else {
                        result = LearnedStatus.LEARNED
                    }
                }
            }

            else -> {}
        }
        return result
    }

    /**
     * Example: HAVE_LEARNED to HAVE_LEARNED gives REPEATED, another status to HAVE_LEARNED gives
     * LEARNED, and HAVE_LEARNED to another status gives LEARNING, as does any other pair.
     */
    fun calculateResultRecordStatus(
        previousStatus: GeneralStatus,
        newStatus: GeneralStatus
    ): STATUS {
        var result: STATUS = STATUS.LEARNING
        if (newStatus == GeneralStatus.HAVE_LEARNED) {
            result = STATUS.LEARNED
        } else {
            result = STATUS.LEARNING
        }
        if (previousStatus == GeneralStatus.HAVE_LEARNED) {
            if (newStatus == GeneralStatus.HAVE_LEARNED) {
                result = STATUS.REPEATED
            } else {
                result = STATUS.LEARNING
            }
        }
        return result
    }
}
