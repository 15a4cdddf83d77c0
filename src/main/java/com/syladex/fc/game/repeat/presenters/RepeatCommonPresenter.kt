/*
 * Picks which records of a category tree are due for repetition, and updates a record's learning
 * state after an answer in a repeat game. findRecordsForRepeating walks the tree depth-first. It
 * classifies each record with defineRecordsForRepeating and passes it to the adder. getCheckedBy
 * turns the "affects learning progress" flag into one of two CheckedBy modes, which both selection
 * and answer handling use. After an answer, updateRecordState or updateRecordStateForForgottenWord
 * changes the record's state and saves it. calculateResultRecordStatus turns the status before and
 * after that change into a STATUS for the user statistic.
 */
package com.syladex.fc.game.repeat.presenters

import U2.b_2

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

import kotlin.NoWhenBranchMatchedException

object RepeatCommonPresenter {
    /**
     * Handles the category's own records first, then its subcategories recursively. Null records
     * are skipped, and records classified NOT_DEFINED are never given to the adder.
     */
    fun findRecordsForRepeating(
        checkedBy: CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        category: IBase,
        adder: IGameBaseExtPresenterRecordAdder
    ) {
        for (rec in category.records) {
            if (rec == null) continue
            var learned: LearnedStatus = defineRecordsForRepeating(checkedBy, wordSelectionMode, rec)
            when (learned) {
                LearnedStatus.NOT_LEARNED -> {
                    adder.addAsNotCheckedRecord(rec)
                }

                LearnedStatus.LEARNED -> {
                    adder.addAsCurrentWord(rec)
                }

                else -> {}
            }
        }
        val catList: List<IBase> = category.subCategories
        for (cat in catList) {
            // A subcategory whose extra status is not NORMAL is skipped together with its whole
            // subtree.
            if (cat.extraStatus != IBase.ExtraStatus.NORMAL) continue
            findRecordsForRepeating(checkedBy, wordSelectionMode, cat, adder)
        }
    }

    /**
     * Any record whose state is not NORMAL is NOT_DEFINED, whatever the mode.
     */
    private fun defineRecordsForRepeating(
        checkedBy: CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode?,
        record: IRecord
    ): LearnedStatus {
        val res: LearnedStatus = LearnedStatus.NOT_DEFINED
        if (record.state.extraStatus != IState.ExtraStatus.NORMAL) {
            return res
        }
        when (checkedBy) {
            // This mode never returns LEARNED, so here the adder only ever gets not-checked
            // records: the ones shouldRepeat reports as due.
            CheckedBy.BY_REPEAT_MODE -> {
                if (record.state.shouldRepeat(b_2.a.x())) {
                    return LearnedStatus.NOT_LEARNED
                }
                return res
            }

            // Repeatable records already marked by the intermediate mode count as LEARNED and go
            // in as current words. Repeatable records without the mark count as NOT_LEARNED.
            CheckedBy.BY_REPEAT_MODE_INTERMEDIATE -> {
                if (!record.state.isRepeatable()) {
                    return res
                }
                if (record.state.getCheckedBy(checkedBy)) {
                    return LearnedStatus.LEARNED
                }
                return LearnedStatus.NOT_LEARNED
            }

            else -> {}
        }
        // Any other CheckedBy value leaves the record NOT_DEFINED.
        return res
    }

    fun getCheckedBy(affectOnLearningProgress: Boolean): CheckedBy {
        return when (affectOnLearningProgress) {
            true -> CheckedBy.BY_REPEAT_MODE
            false -> CheckedBy.BY_REPEAT_MODE_INTERMEDIATE
        }
    }

    /**
     * Example: previous GAME_LEARNING, new status not HAVE_LEARNED and a correct answer gives
     * REPEATED. Previous HAVE_LEARNED gives REPEATED only if the new status is still HAVE_LEARNED,
     * otherwise LEARNING. Any other previous status gives LEARNED or LEARNING from the new status
     * alone.
     */
    fun calculateResultRecordStatus(
        previousStatus: GeneralStatus,
        newStatus: GeneralStatus,
        correctAnswer: Boolean
    ): STATUS {
        // This default, possibly raised to LEARNED, is returned only when the previous status is
        // outside both explicit groups.
        var status: STATUS = STATUS.LEARNING

        if (newStatus == GeneralStatus.HAVE_LEARNED) {
            status = STATUS.LEARNED
        }

        if (previousStatus === GeneralStatus.NEW_WORDS || previousStatus === GeneralStatus.GAME_LEARNING || previousStatus === GeneralStatus.LEITNER_LEARNING) {
            if (newStatus == GeneralStatus.HAVE_LEARNED) {
                return STATUS.LEARNED
            } else {
                if (correctAnswer) {
                    return STATUS.REPEATED
                }
                return STATUS.LEARNING
            }
        } else {
            if (previousStatus !== GeneralStatus.HAVE_LEARNED) {
                return status
            } else  // have learned
            {
                if (newStatus == GeneralStatus.HAVE_LEARNED) {
                    return STATUS.REPEATED
                }
                return STATUS.LEARNING
            }
        }
    }

    /**
     * The box action is read before setBoxResult(false) is applied, so it comes from the box the
     * record held when it was answered. A null action throws NoWhenBranchMatchedException.
     */
    private fun updateRecordStateForWrongAnswer(
        rec: IRecord,
        affectOnLearningProgress: Boolean
    ) {
        val boxAction: BoxAction? = rec.state.box.boxAction

        rec.state.setBoxResult(false)

        when (boxAction) {
            BoxAction.NOTHING -> {}
            BoxAction.MOVE_INTO_PREV_BOX -> {
                rec.state.clearCheckedBy(getCheckedBy(affectOnLearningProgress))
            }

            BoxAction.MOVE_INTO_BOX_1 -> {
                rec.state.clearCheckedBy(getCheckedBy(affectOnLearningProgress))
            }

            BoxAction.MAKE_NEW_WORD -> {
                rec.state.resetOnlyProgress()
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * When progress is not affected, the intermediate mark is set even for a wrong answer.
     * Example: a wrong answer whose box action is MOVE_INTO_PREV_BOX or MOVE_INTO_BOX_1 then
     * clears that same mark, because getCheckedBy(false) is the intermediate mode. A correct
     * answer in that mode never touches the box.
     */
    fun updateRecordState(
        record: IRecord,
        correctAnswer: Boolean,
        alreadyAnsweredNotCorrect: Boolean,
        affectOnLearningProgress: Boolean
    ) {
        if (!affectOnLearningProgress) {
            record.state.setCheckedBy(CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }

        if (alreadyAnsweredNotCorrect) {
            // Пользователь уже ответил на этот вопрос неправильно, поэтому делать ничего не нужно
        } else {
            if (affectOnLearningProgress) {
                if (correctAnswer) {
                    record.state.setBoxResult(true)
                } else {
                    updateRecordStateForWrongAnswer(record, affectOnLearningProgress)
                }
            } else {
                if (!correctAnswer) {
                    updateRecordStateForWrongAnswer(record, affectOnLearningProgress)
                }
            }
        }

        // The state is saved on every path, including a repeated wrong attempt.
        record.state.save()
    }

    /**
     * Clearing both marks means neither repeat mode treats the record as checked. A record already
     * in the zero box keeps its quality and progress.
     */
    fun updateRecordStateForForgottenWord(record: IRecord) {
        record.state.clearCheckedBy(CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        record.state.clearCheckedBy(CheckedBy.BY_REPEAT_MODE)

        if (!record.state.box.isZeroBox()) // если только слово не из нулевого бокса
        {
            record.state.updateQuality(false)

            // сбрасываем прогресс и переносим слово в нулевой бокс
            record.state.resetOnlyProgress()
            record.state.setBox(record.entireDataBase.boxes.zeroBox)
        }

        record.state.save()
    }
}
