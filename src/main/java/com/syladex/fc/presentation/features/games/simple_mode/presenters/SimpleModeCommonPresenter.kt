/*
 * Sorts word records by learned state and updates their spaced-repetition state after answers in a
 * single-game mode. The two find methods walk a category tree recursively, classify each non-null
 * record with a private status helper, and pass it to the adder under a matching bucket. After an
 * answer, updateRecordState changes the check flag, quality, box and progress depending on the
 * SIMPLE, BLITZ or LEITNER selection mode and then saves. calculateResultRecordStatus maps the
 * general status read before and after that update to a statistic status, so callers must read
 * generalStatus on both sides of updateRecordState.
 */
package com.syladex.fc.presentation.features.games.simple_mode.presenters

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter
import com.syladex.fc.presentation.features.games.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import app.util2.currentDate

object SimpleModeCommonPresenter {

    /**
     * Only BY_ONE_GAME_MODE can give a defined status; any other checkedBy, or a record whose
     * extra status is not NORMAL, gives NOT_DEFINED, and wordSelectionMode is not read at all.
     */
    private fun isRecordForReviewWords(checkedBy: IState.CheckedBy,
                                       wordSelectionMode: SimpleGameWordSelectionMode,
                                       record : IRecord) : GameBaseExtPresenter.LearnedStatus {
        if (checkedBy == IState.CheckedBy.BY_ONE_GAME_MODE) {
            if (record.state.extraStatus == IState.ExtraStatus.NORMAL) {
                val checked = record.state.getCheckedBy(checkedBy)
                if (checked) {
                    return GameBaseExtPresenter.LearnedStatus.LEARNED
                } else {
                    return GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                }
            }
            return GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
        } else {
            return GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
        }
    }

    /**
     * For NORMAL records, SIMPLE decides by the check flag, BLITZ by whether the box is the
     * learned box, and LEITNER by due dates first; NONE and non-NORMAL records fall through to
     * NOT_DEFINED.
     */
    private fun isRecordForSimpleMode(checkedBy: IState.CheckedBy,
                                      wordSelectionMode: SimpleGameWordSelectionMode,
                                      record : IRecord) : GameBaseExtPresenter.LearnedStatus {
        if (record.state.extraStatus == IState.ExtraStatus.NORMAL) {
            when (wordSelectionMode) {
                SimpleGameWordSelectionMode.SIMPLE -> {
                    val checked = record.state.getCheckedBy(checkedBy)
                    if (checked) {
                        return GameBaseExtPresenter.LearnedStatus.LEARNED
                    } else {
                        return GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                    }
                }
                SimpleGameWordSelectionMode.LEITNER -> {
                    val today = currentDate()
                    val checked = record.state.getCheckedBy(checkedBy)
                    // A repeatable record due today is SHOULD_BE_REPEATED whatever its check flag;
                    // only when not due does the flag decide.
                    if (record.state.isRepeatable) {
                        if (record.state.shouldRepeat(today)) {
                            return GameBaseExtPresenter.LearnedStatus.SHOULD_BE_REPEATED
                        } else {
                            if (checked) {
                                return GameBaseExtPresenter.LearnedStatus.LEARNED
                            } else {
                                return GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                            }
                        }
                    } else {
                        // A non-repeatable record gets a status only if it is due for learning
                        // today; otherwise it leaves the when block and ends as NOT_DEFINED, so
                        // the finder skips it.
                        if (record.state.shouldLearn(today)) {
                            if (checked) {
                                return GameBaseExtPresenter.LearnedStatus.LEARNED
                            } else {
                                return GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                            }
                        }
                    }
                }
                SimpleGameWordSelectionMode.BLITZ -> {
                    if (record.state.box.isLearnedBox) {
                        return GameBaseExtPresenter.LearnedStatus.LEARNED
                    } else {
                        return GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                    }
                }
                SimpleGameWordSelectionMode.NONE -> {}
            }
        }

        return GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
    }

    private fun updateRecordStateForWrongAnswer(record: IRecord) {
        // The action is taken before setBoxResult(false), so it comes from the box the record held
        // before the wrong answer is recorded.
        val boxAction = record.state.box.boxAction
        record.state.setBoxResult(false)
        when (boxAction) {
            BoxAction.NOTHING -> {}
            // Both box moves clear the one-game check flag so the word counts as not learned
            // again, while MAKE_NEW_WORD resets progress instead.
            BoxAction.MOVE_INTO_BOX_1 -> { record.state.clearCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE) }
            BoxAction.MAKE_NEW_WORD -> { record.state.resetOnlyProgress() }
            BoxAction.MOVE_INTO_PREV_BOX -> { record.state.clearCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE) }
        }
    }

    /**
     * Example: previous LEITNER_LEARNING, new GAME_LEARNING, correct answer in LEITNER gives
     * REPEATED, but in SIMPLE gives LEARNING; previous HAVE_LEARNED and new HAVE_LEARNED gives
     * REPEATED, and any other previous status falls back to GAME_RECORD_STATUS.
     */
    fun calculateResultRecordStatus(previousStatus : IState.GeneralStatus,
                                    newStatus: IState.GeneralStatus,
                                    correctAnswer: Boolean,
                                    wordSelectionMode: SimpleGameWordSelectionMode
                                    ): STATUS {
        val GAME_RECORD_STATUS = if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.LEARNED else STATUS.LEARNING
        // Works only as a flag: 1 for LEITNER, 0 for every other mode.
        val REPEATABLE_RECORD = if (wordSelectionMode == SimpleGameWordSelectionMode.LEITNER) 1 else 0;
        return (if ((previousStatus == IState.GeneralStatus.NEW_WORDS ||
                    previousStatus == IState.GeneralStatus.GAME_LEARNING ||
                    previousStatus == IState.GeneralStatus.LEITNER_LEARNING)
        ) {
            if (newStatus == IState.GeneralStatus.HAVE_LEARNED) {
                STATUS.LEARNED
            } else {
                if (REPEATABLE_RECORD != 0 && correctAnswer) STATUS.REPEATED else STATUS.LEARNING
            }
        } else {
            if (previousStatus == IState.GeneralStatus.HAVE_LEARNED) {
                if (newStatus == IState.GeneralStatus.HAVE_LEARNED) STATUS.REPEATED else STATUS.LEARNING
            } else {
                GAME_RECORD_STATUS
            }
        })
    }

    /**
     * Only LEITNER restricts the game to words due today.
     */
    fun detectsOnlyForTodayWords(wordSelectionMode: SimpleGameWordSelectionMode) : Boolean =
        when (wordSelectionMode) {
            SimpleGameWordSelectionMode.LEITNER -> true
            else -> false
        }

    fun findRecordsForReviewWordsMode(checkedBy : IState.CheckedBy,
                                     wordSelectionMode : SimpleGameWordSelectionMode,
                                     category: IBase, adder: IGameBaseExtPresenterRecordAdder) {
        // Null entries in the record list are skipped.
        category.records.forEach {record ->
            if (record != null) {
                when (isRecordForReviewWords(checkedBy, wordSelectionMode, record)) {
                    GameBaseExtPresenter.LearnedStatus.LEARNED -> adder.addAsCurrentWord(record)
                    GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> adder.addAsNotCheckedRecord(record)
                    else -> {}
                }
            }
        }

        // Recursion follows category nesting; a subcategory that is not NORMAL is skipped together
        // with all of its descendants.
        category.subCategories.forEach { subCategory ->
            if (subCategory.extraStatus == IBase.ExtraStatus.NORMAL) {
                findRecordsForReviewWordsMode(checkedBy, wordSelectionMode, subCategory, adder)
            }
        }
    }

    /**
     * Same traversal as the review-words finder, but in BLITZ a LEARNED record is not added at
     * all, so only not-learned words are offered.
     */
    fun findRecordsForSimpleMode(checkedBy : IState.CheckedBy,
                wordSelectionMode : SimpleGameWordSelectionMode,
                category: IBase, adder: IGameBaseExtPresenterRecordAdder) {
                category.records.forEach {record ->
                    if (record != null) {
                        when (isRecordForSimpleMode(checkedBy, wordSelectionMode, record)) {
                            GameBaseExtPresenter.LearnedStatus.LEARNED ->
                                if (wordSelectionMode != SimpleGameWordSelectionMode.BLITZ) {
                                    adder.addAsCurrentWord(record)
                                }
                            GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> adder.addAsNotCheckedRecord(record)
                            GameBaseExtPresenter.LearnedStatus.SHOULD_BE_REPEATED -> adder.addAsShouldBeRepeated(record)
                            else -> {}
                        }
                    }
                }

                category.subCategories.forEach { subCategory ->
                    if (subCategory.extraStatus == IBase.ExtraStatus.NORMAL) {
                        findRecordsForSimpleMode(checkedBy, wordSelectionMode, subCategory, adder)
                    }
                }
    }

    fun updateRecordState(
        record: IRecord,
        correctAnswer: Boolean,
        alreadyAnsweredNotCorrect: Boolean,
        wordSelectionMode: SimpleGameWordSelectionMode
    ) {
        // A record already answered wrong in this set keeps its state unchanged; only the save
        // below runs.
        if (!alreadyAnsweredNotCorrect) {
            record.state.setCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)
            when (wordSelectionMode) {
                SimpleGameWordSelectionMode.SIMPLE -> {
                    record.state.updateQuality(correctAnswer)
                    if (!correctAnswer) {
                        record.state.resetOnlyProgress()
                        // A wrong answer in SIMPLE resets progress and moves the record to the
                        // zero box, while BLITZ below resets progress but keeps the current box.
                        record.state.box = record.entireDataBase.boxes.zeroBox
                    } else {
                        record.state.box = record.entireDataBase.boxes.learnedBox
                    }
                }
                SimpleGameWordSelectionMode.BLITZ -> {
                    record.state.updateQuality(correctAnswer)
                    if (!correctAnswer) {
                        record.state.resetOnlyProgress()
                    } else {
                        record.state.box = record.entireDataBase.boxes.learnedBox
                    }
                }
                SimpleGameWordSelectionMode.LEITNER -> {
                    val today = currentDate()
                    // A word due for learning records the result either way; a word due for
                    // repetition advances only when correct and otherwise goes through the box
                    // action; a word due for neither is changed only on a wrong answer.
                    if (record.state.shouldLearn(today)) {
                        record.state.setBoxResult(correctAnswer)
                    } else if (record.state.shouldRepeat(today)) {
                        if (correctAnswer) {
                            record.state.setBoxResult(true)
                        } else {
                            updateRecordStateForWrongAnswer(record)
                        }
                    } else {
                        if (!correctAnswer) {
                            updateRecordStateForWrongAnswer(record)
                        }
                    }
                }
                else -> {}
            }
        }

        // Runs on every path, including the already-wrong and NONE cases.
        record.state.save()
    }

    /**
     * The check flag is always cleared, but the quality penalty, progress reset and move to the
     * zero box are skipped for a record that is still a new word in the zero box.
     */
    fun updateRecordStateForForgottenWord(record: IRecord) {
        record.state.clearCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)
        if (!(
            record.state.box.isZeroBox &&
            record.state.generalStatus == IState.GeneralStatus.NEW_WORDS
        )) {
            record.state.updateQuality(false)
            record.state.resetOnlyProgress()
            record.state.box = record.entireDataBase.boxes.zeroBox
        }
        record.state.save()
    }
}
