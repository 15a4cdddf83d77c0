/*
 * Holds the word selection and answer scoring rules shared by the simple mode presenters. The two
 * find functions walk a category and, recursively, its NORMAL subcategories. They classify each
 * non-null record into a LearnedStatus and hand it to the adder as a current word, a not checked
 * record or a word due for repeat. The update functions change a record's checked flag, quality,
 * progress and box according to the word selection mode, then save the state.
 * calculateResultRecordStatus turns a general status transition into the STATUS value kept for
 * user statistics.
 */
package com.syladex.fc.game.simple_mode.presenters

import U2.b_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter.LearnedStatus
import com.syladex.fc.game.common.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState.CheckedBy
import com.syladex.fc.statistic.sqlite.IState.CheckedBy.BY_ONE_GAME_MODE
import com.syladex.fc.statistic.sqlite.IState.ExtraStatus
import com.syladex.fc.statistic.sqlite.IState.GeneralStatus
import com.syladex.fc.statistic.sqlite.impl.BoxAction
import com.syladex.fc.userstatistic.sqlite.enums.STATUS

object SimpleModeCommonPresenter {

    /**
     * A record is classified only when checking is BY_ONE_GAME_MODE and its extra status is
     * NORMAL. The checked flag then gives LEARNED or NOT_LEARNED, and every other case is
     * NOT_DEFINED. This path never yields SHOULD_BE_REPEATED.
     */
    private fun isRecordForReviewWords(checkedBy: CheckedBy, wordSelectionMode: SimpleGameWordSelectionMode, record: IRecord): LearnedStatus {
        if (checkedBy == BY_ONE_GAME_MODE && record.state.extraStatus == ExtraStatus.NORMAL) {
            if (record.state.getCheckedBy(checkedBy)){
                return LearnedStatus.LEARNED
            }else{
                return LearnedStatus.NOT_LEARNED
            }
        }else{
            return LearnedStatus.NOT_DEFINED
        }
    }

    /**
     * A record whose extra status is not NORMAL is NOT_DEFINED in every mode, so it never reaches
     * the adder.
     */
    private fun isRecordForSimpleMode(checkedBy: CheckedBy, wordSelectionMode: SimpleGameWordSelectionMode, record: IRecord): LearnedStatus {
        if (record.state.extraStatus != ExtraStatus.NORMAL){
            return LearnedStatus.NOT_DEFINED
        }

        when(wordSelectionMode){

            SimpleGameWordSelectionMode.SIMPLE ->{
                return if (record.state.getCheckedBy(checkedBy)){
                    LearnedStatus.LEARNED
                }else{
                    LearnedStatus.NOT_LEARNED
                }
            }
            // A repeatable record that shouldRepeat accepts is SHOULD_BE_REPEATED before its
            // checked flag is looked at. A repeatable record that is not yet due falls back to the
            // checked flag.
            SimpleGameWordSelectionMode.LEITNER ->{
                val now = b_2.a.x()
                val isCheckedByCurrentGameMode = record.state.getCheckedBy(checkedBy)
                if (record.state.isRepeatable()){
                    if(record.state.shouldRepeat(now)){
                        return LearnedStatus.SHOULD_BE_REPEATED
                    }else{
                        return if (isCheckedByCurrentGameMode){
                            LearnedStatus.LEARNED
                        }else{
                            LearnedStatus.NOT_LEARNED
                        }
                    }
                }else{
                    // A non-repeatable record is offered only when shouldLearn accepts the same
                    // now value. Otherwise it is NOT_DEFINED and left out of the game.
                    if(record.state.shouldLearn(now)){
                        return if (isCheckedByCurrentGameMode){
                            LearnedStatus.LEARNED
                        }else{
                            LearnedStatus.NOT_LEARNED
                        }
                    }
                    return LearnedStatus.NOT_DEFINED
                }
            }
            SimpleGameWordSelectionMode.BLITZ ->{
                // BLITZ ignores the checked flag and looks only at whether the record sits in the
                // learned box.
                return if (record.state.box.isLearnedBox){
                    LearnedStatus.LEARNED
                }else{
                    LearnedStatus.NOT_LEARNED
                }
            }

            //must be not occurred
            SimpleGameWordSelectionMode.NONE -> {
                return LearnedStatus.NOT_DEFINED
            }
        }


    }

    /**
     * LEARNED records go in as current words and NOT_LEARNED ones as not checked.
     * SHOULD_BE_REPEATED and NOT_DEFINED records are dropped.
     */
    fun findRecordsForReviewWordsMode(checkedBy: CheckedBy, wordSelectionMode: SimpleGameWordSelectionMode, category: IBase, adder: IGameBaseExtPresenterRecordAdder) {
        for (record in category.records){
            // Null entries in category.records are skipped.
            record?.let {
                val learnedStatus = isRecordForReviewWords(checkedBy, wordSelectionMode, it)
                when(learnedStatus){
                    LearnedStatus.LEARNED->{
                        adder.addAsCurrentWord(it)
                    }
                    LearnedStatus.NOT_LEARNED ->{
                        adder.addAsNotCheckedRecord(it)
                    }
                    LearnedStatus.SHOULD_BE_REPEATED ->{}
                    LearnedStatus.NOT_DEFINED ->{}
                }
            }
        }
        // Only NORMAL subcategories are searched. They are searched recursively with the
        // same review-words rules.
        category.subCategories.forEach {
            if (it.extraStatus == IBase.ExtraStatus.NORMAL){
                findRecordsForReviewWordsMode(checkedBy, wordSelectionMode, it, adder)
            }
        }
    }



    /**
     * Walks the same tree as the review-words search but uses the simple mode rules, and passes
     * SHOULD_BE_REPEATED records to addAsShouldBeRepeated.
     */
    fun findRecordsForSimpleMode(checkedBy: CheckedBy, wordSelectionMode: SimpleGameWordSelectionMode, category: IBase, adder: IGameBaseExtPresenterRecordAdder) {
        for (record in category.records){
            record?.let {
                val learnedStatus = isRecordForSimpleMode(checkedBy, wordSelectionMode, it)
                when(learnedStatus){
                    LearnedStatus.LEARNED->{
                        // In BLITZ, records already in the learned box are not added at all, so
                        // only not-learned records reach the game.
                        if (wordSelectionMode != SimpleGameWordSelectionMode.BLITZ) {
                            adder.addAsCurrentWord(it)
                        }
                    }
                    LearnedStatus.NOT_LEARNED ->{
                        adder.addAsNotCheckedRecord(it)
                    }
                    LearnedStatus.SHOULD_BE_REPEATED ->{
                        adder.addAsShouldBeRepeated(it)
                    }
                    LearnedStatus.NOT_DEFINED ->{}
                }
            }
        }
        category.subCategories.forEach {
            if (it.extraStatus == IBase.ExtraStatus.NORMAL){
                findRecordsForSimpleMode(checkedBy, wordSelectionMode, it, adder)
            }
        }
    }

    private fun updateRecordStateForWrongAnswer(record: IRecord) {
        // The box action is read before setBoxResult(false) is called. MAKE_NEW_WORD then resets
        // progress, both move actions clear the one-game-mode checked flag, and NOTHING leaves the
        // state as setBoxResult left it.
        val boxAction= record.state.box.boxAction
        record.state.setBoxResult(false)
        when(boxAction){
            BoxAction.MAKE_NEW_WORD -> {
                record.state.resetOnlyProgress()
            }
            BoxAction.MOVE_INTO_PREV_BOX -> {
                record.state.clearCheckedBy(BY_ONE_GAME_MODE)
            }
            BoxAction.MOVE_INTO_BOX_1 -> {
                record.state.clearCheckedBy(BY_ONE_GAME_MODE)
            }
            BoxAction.NOTHING ->{

            }
        }
    }


    /**
     * When alreadyAnsweredNotCorrect is true, the state is only saved. A later answer to an
     * already missed word changes no flag, quality or box. Otherwise the record is marked as
     * checked by one game mode before the mode-specific update.
     */
    fun updateRecordState(record: IRecord, correctAnswer: Boolean, alreadyAnsweredNotCorrect: Boolean, wordSelectionMode: SimpleGameWordSelectionMode) {
        if (!alreadyAnsweredNotCorrect){
            record.state.setCheckedBy(BY_ONE_GAME_MODE)
            when(wordSelectionMode){
                // SIMPLE resets progress and moves the record to the zero box on a wrong answer,
                // and moves it straight to the learned box on a right one.
                SimpleGameWordSelectionMode.SIMPLE -> {
                    record.state.updateQuality(correctAnswer)
                    if (!correctAnswer){
                        record.state.resetOnlyProgress()
                        record.state.setBox(record.getEntireDataBase().getBoxes().getZeroBox())
                    }else{
                        record.state.setBox(record.getEntireDataBase().getBoxes().getLearnedBox())
                    }
                }

                SimpleGameWordSelectionMode.BLITZ->{
                    // BLITZ resets progress on a wrong answer but keeps the box, so only a right
                    // answer moves the record (to the learned box).
                    record.state.updateQuality(correctAnswer)
                    if (!correctAnswer) {
                        record.state.resetOnlyProgress()
                    }else{
                        record.state.setBox(record.getEntireDataBase().getBoxes().getLearnedBox())
                    }
                }
                SimpleGameWordSelectionMode.LEITNER->{
                    // If shouldLearn holds, the answer goes to setBoxResult either way. If only
                    // shouldRepeat holds, a wrong answer takes the box-action path. If neither
                    // holds, a right answer changes nothing beyond the checked flag, and a wrong
                    // one takes the box-action path.
                    val now = b_2.a.x()
                    if (record.state.shouldLearn(now)){
                        record.state.setBoxResult(correctAnswer)
                    }else if(record.state.shouldRepeat(now)){
                        if (correctAnswer){
                            record.state.setBoxResult(true)
                        }else{
                            updateRecordStateForWrongAnswer(record)
                        }
                    }else{
                        if (!correctAnswer){
                            updateRecordStateForWrongAnswer(record)
                        }
                    }
                }
                SimpleGameWordSelectionMode.NONE ->{}
            }
        }

        // Runs on every path, including NONE and repeat answers after a miss.
        record.state.save()
    }

    fun detectsOnlyForTodayWords(wordSelectionMode: SimpleGameWordSelectionMode): Boolean {
        // Returns true only for LEITNER and false for every other mode.
        when(wordSelectionMode){
            SimpleGameWordSelectionMode.LEITNER ->{
                return true
            }
            else ->{
                return false
            }
        }
    }

    fun updateRecordStateForForgottenWord(record: IRecord) {
        // The checked flag is cleared for every forgotten record, so the find functions no longer
        // treat it as learned through that flag.
        record.state.clearCheckedBy(BY_ONE_GAME_MODE)

        //If word is learning, but not new (exclude new word, where zero progress and set zero box)
        //That means user forgot old word and cannot remember it.
        if (!record.state.box.isZeroBox || record.state.generalStatus != GeneralStatus.NEW_WORDS) {
            // Example: a NEW_WORDS record in the zero box skips this block and keeps its quality.
            // A NEW_WORDS record in another box, or a zero-box record with any other general
            // status, gets a failed quality update, reset progress and the zero box.
            record.state.updateQuality(false)
            record.state.resetOnlyProgress()
            val boxes = record.getEntireDataBase().getBoxes()
            record.state.setBox(boxes.getZeroBox())
        }
        record.state.save()
    }

    fun calculateResultRecordStatus(previousStatus: GeneralStatus,
                                    newStatus: GeneralStatus, correctAnswer: Boolean,
                                    wordSelectionMode: SimpleGameWordSelectionMode): STATUS {

        // Used only when the previous status is none of the four handled below: HAVE_LEARNED gives
        // LEARNED, anything else gives LEARNING.
        val defaultStatusCase = (if (newStatus == GeneralStatus.HAVE_LEARNED) STATUS.LEARNED else STATUS.LEARNING)
        val isLeitner = wordSelectionMode == SimpleGameWordSelectionMode.LEITNER
        // From a learning status, reaching HAVE_LEARNED is LEARNED. Otherwise a correct answer
        // under LEITNER counts as REPEATED, and every other case counts as LEARNING. Example:
        // LEITNER_LEARNING to LEITNER_LEARNING with a correct answer gives REPEATED under LEITNER
        // but LEARNING under SIMPLE.
        if (previousStatus == GeneralStatus.NEW_WORDS
                || previousStatus == GeneralStatus.GAME_LEARNING
                || previousStatus == GeneralStatus.LEITNER_LEARNING){
            if (newStatus == GeneralStatus.HAVE_LEARNED){
                return STATUS.LEARNED
            }else{
                if (isLeitner){
                    if (correctAnswer){
                        return STATUS.REPEATED
                    }else{
                        return STATUS.LEARNING
                    }
                }else{
                    return STATUS.LEARNING
                }
            }

        }else if (previousStatus == GeneralStatus.HAVE_LEARNED){
            // A word that was HAVE_LEARNED and stays so counts as REPEATED. Leaving that status
            // counts as LEARNING, whatever the answer or mode.
            if (newStatus == GeneralStatus.HAVE_LEARNED){
                return STATUS.REPEATED
            }else{
                return STATUS.LEARNING
            }
        }else{
            return defaultStatusCase
        }
    }

}
