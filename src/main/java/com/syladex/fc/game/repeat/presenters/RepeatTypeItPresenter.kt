/*
 * Runs the repeat variant of the typing game, where answers arrive through translationIsRight,
 * translationIsFinallyWrong and userSurrendered, while translateSelected does nothing. Each of
 * those three reads the record's level and updates its state through RepeatCommonPresenter. When
 * the record was not already in mWrongRecords, it also stores a status that compares the level
 * before and after the update. Wrong and surrendered answers push the record onto mWrongRecords,
 * and building a set clears it. Word sets and the end-of-game check both use
 * findRecordsForRepeating with the mode from checkedBy.
 */
package com.syladex.fc.game.repeat.presenters

import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.TypeItPresenter
import com.syladex.fc.statistic.sqlite.IState

class RepeatTypeItPresenter : TypeItPresenter() {

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        // Intermediate repeat statistics are cleared only when the mode is BY_REPEAT_MODE.
        if (checkedBy == IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }
        makeCurrentWordSetExt(
                checkedBy = checkedBy,
                findRecordsSearch = RepeatCommonPresenter::findRecordsForRepeating
        )
    }

    override val checkedBy: IState.CheckedBy
        get() {
            return RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)
        }

    override fun translateSelected(translate: IWord?) {
        //do nothing in this type of game
    }

    override fun forgetWord(word: IWord?) {
        val question = roundRecords[0]
        RepeatCommonPresenter.updateRecordStateForForgottenWord(question)
        // Unlike the recall variant, forgetting a word here also drops the record from
        // mWrongRecords if it is there.
        if (mWrongRecords.contains(question)) {
            mWrongRecords.remove(question)
        }
        moveNext()
    }

    override fun translationIsFinallyWrong() {
        val question = roundRecords[0]
        val learningLevel = question.state.generalStatus
        // This is checked before the push below, so this answer's own push cannot set it.
        val isMistake = mWrongRecords.wasAdded(question)
        val trueTranslateSelected = false
        val item = currentBase.entireDataBase.userStatistic.currentItem

        RepeatCommonPresenter.updateRecordState(question, trueTranslateSelected, isMistake, mAffectOnLearningProgress)
        // The push happens every time because this path always counts as wrong. No move to the
        // next word happens here.
        mWrongRecords.push(question)
        item.setAnswerRepeat(trueTranslateSelected, currentBase.languagePair)

        if (!isMistake) {
            val learningLevelAfter = question.state.generalStatus
            val recordStatus = RepeatCommonPresenter.calculateResultRecordStatus(learningLevel, learningLevelAfter, trueTranslateSelected)
            item.setRecordState(question, recordStatus, currentBase.languagePair)
        }

        fireListenerOnAfterShow(question)
    }

    override fun translationIsRight(userIsRight: UserIsRight) {
        val question = roundRecords[0]
        val learningLevel = question.state.generalStatus
        val isMistake = mWrongRecords.wasAdded(question)
        val trueTranslateSelected = true
        val item = currentBase.entireDataBase.userStatistic.currentItem

        RepeatCommonPresenter.updateRecordState(question, trueTranslateSelected, isMistake, mAffectOnLearningProgress)
        // FIRST_TRY goes through callMoveNext with the record, while AFTER_RIGHT_BUTTON uses plain
        // moveNext.
        when (userIsRight) {
            UserIsRight.FIRST_TRY -> {
                callMoveNext(question)
            }
            UserIsRight.AFTER_RIGHT_BUTTON -> {
                moveNext()
            }
        }
        // question was read before the move above, so these calls still refer to the answered
        // record.
        item.setAnswerRepeat(trueTranslateSelected, currentBase.languagePair)

        if (!isMistake) {
            val learningLevelAfter = question.state.generalStatus
            val recordStatus = RepeatCommonPresenter.calculateResultRecordStatus(learningLevel, learningLevelAfter, trueTranslateSelected)
            item.setRecordState(question, recordStatus, currentBase.languagePair)
        }

        fireListenerOnAfterShow(question)
    }

    override fun userSurrendered() {
        val question = roundRecords[0]
        val isMistake = mWrongRecords.wasAdded(question)
        // Surrender gets the same state update as a final wrong answer. The word is then offered
        // again through tryWordAgain instead of firing the after-show listener.
        val learningLevel = question.state.generalStatus
        val trueTranslateSelected = false
        val item = currentBase.entireDataBase.userStatistic.currentItem

        RepeatCommonPresenter.updateRecordState(question, trueTranslateSelected, isMistake, mAffectOnLearningProgress)
        // Stored before tryWordAgain runs; this path writes no answer through item.setAnswerRepeat.
        mLastRecordGiveUp = question
        mWrongRecords.push(question)
        if (!isMistake) {
            val learningLevelAfter = question.state.generalStatus
            val recordStatus = RepeatCommonPresenter.calculateResultRecordStatus(learningLevel, learningLevelAfter, trueTranslateSelected)
            item.setRecordState(question, recordStatus, currentBase.languagePair)
        }

        tryWordAgain()
    }

    override fun translationIsWrong(text: String) {
        // This only plays an animation, and no record state or statistic is changed here.
        typeItView.showWrongTranslateAnimation(text)
    }

    override fun nextGame() {
        val listOfRecords = findNumberOfWordsExt(
                checkedBy = checkedBy,
                wordSetSelectionMode = spacedRepetitionSettings.wordSelectionMode,
                findRecordsSearch = RepeatCommonPresenter::findRecordsForRepeating
        )
        // An empty list means no record is due for repeating, so the user is told all words are
        // learned instead of being asked for another round.
        if (listOfRecords.isEmpty()) {
            sayThatAllWordsLearned()
        } else {
            askForNextRound(checkedBy)
        }
    }

}
