/*
 * Adapts the option-choosing guess game to repeat mode by overriding the answer, forget,
 * next-round and word-set hooks of GuessItPresenter with calls to RepeatCommonPresenter. The first
 * round record is the word being asked. mWrongRecords holds the records answered wrongly in the
 * current set, so a retry after a mistake does not change the box again or log a second record
 * status.
 */
package com.syladex.fc.presentation.features.games.repeat.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.GuessItPresenter
import com.syladex.fc.statistic.sqlite.IState

class RepeatGuessItPresenter : GuessItPresenter() {

    override fun translateSelected(translate: IWord?) {
        val record = getRoundRecords()[0] as IRecord
        val correct = getCheckingWord(record) == translate
        val currentItem = currentBase!!.entireDataBase.userStatistic.currentItem
        // The general status is captured before updateRecordState so the logged STATUS compares
        // the states before and after this answer.
        val generalStatus = record.state.generalStatus
        val alreadyAnsweredNotCorrect = mWrongRecords.wasAdded(record)
        RepeatCommonPresenter.updateRecordState(record, correct, alreadyAnsweredNotCorrect, mAffectOnLearningProgress)
        // The repeat answer is logged on every attempt, while the record status is logged only on
        // the first.
        currentItem.setAnswerRepeat(correct, currentBase!!.languagePair)
        if (!alreadyAnsweredNotCorrect) {
            currentItem.setRecordState(record, RepeatCommonPresenter.calculateResultRecordStatus(generalStatus!!, record.state.generalStatus!!, correct), currentBase!!.languagePair)
        }
        fireListenerOnAfterShow(record)
        // A correct choice moves on using the chosen word's parent record. A wrong one is pushed
        // to mWrongRecords, so the next choice for this record counts as a retry.
        if (correct) {
            correctOptionSelected(translate!!)
            callMoveNext(translate.parent as IRecord)
        } else {
            notCorrectOptionSelected(translate!!)
            mWrongRecords.push(record)
        }
    }

    override fun forgetWord(word: IWord?) {
        // The word argument is not used; the forgotten record is always the first round record.
        val record = (getRoundRecords()[0] as IRecord?)!!
        RepeatCommonPresenter.updateRecordStateForForgottenWord(record)
        moveNext()
    }

    override val checkedBy: IState.CheckedBy get() {
        return RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)
    }

    override fun nextGame() {
        // Another round is offered only while records remain for the current marker; otherwise the
        // game reports that all words are learned.
        if (findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, RepeatCommonPresenter::findRecordsForRepeating).isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        // In progress mode the intermediate markers are cleared before collecting, so the
        // intermediate marks from earlier sets are reset.
        if (checkedBy == IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }
        makeCurrentWordSetExt(checkedBy) { by, mode, category, adder ->
            RepeatCommonPresenter.findRecordsForRepeating(by, mode, category, adder)
        }
    }
}
