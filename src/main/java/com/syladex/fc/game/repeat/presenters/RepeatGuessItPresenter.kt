/*
 * Guess-it game in repeat mode: word selection, state updates and result status all come from
 * RepeatCommonPresenter, using the mode given by mAffectOnLearningProgress. mWrongRecords holds
 * the records answered wrongly in the current word set. It decides whether a later answer still
 * changes box state and statistics, and it is emptied whenever a new set is built.
 */
package com.syladex.fc.game.repeat.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.game.learn.presenter.GuessItPresenter
import com.syladex.fc.statistic.sqlite.IState

class RepeatGuessItPresenter : GuessItPresenter() {
    /**
     * The status is captured before updateRecordState so the before and after values can be
     * compared. Every attempt is counted by setAnswerRepeat, but the record status is reported
     * only for the first one. A null translate fails at the !! assertion.
     */
    override fun translateSelected(translate: IWord?) {
        val selRecord = roundRecords[0]
        val correctAnswer = getCheckingWord(selRecord) == translate
        val indicator = currentBase.entireDataBase.userStatistic.currentItem
        val prev = selRecord.state.generalStatus
        val alreadyAnswered: Boolean = mWrongRecords.wasAdded(selRecord)
        RepeatCommonPresenter.updateRecordState(
            selRecord,
            correctAnswer,
            alreadyAnswered,
            mAffectOnLearningProgress
        )

        indicator.setAnswerRepeat(correctAnswer, currentBase.languagePair)
        if (!alreadyAnswered) {
            val state: IState.GeneralStatus = selRecord.state.generalStatus
            val status = RepeatCommonPresenter.calculateResultRecordStatus(
                prev,
                state,
                correctAnswer
            )
            indicator.setRecordState(selRecord, status, currentBase.languagePair)
        }
        fireListenerOnAfterShow(selRecord)

        if (correctAnswer) {
            correctOptionSelected(translate!!)
            callMoveNext(translate.parent as IRecord)
        } else {
            notCorrectOptionSelected(translate!!)
            // Pushing the record makes any further attempt on it count as already answered.
            mWrongRecords.push(selRecord)
        }
    }

    /**
     * If the selection finds no records left, the game ends with the all-learned message instead
     * of a new round.
     */
    override fun nextGame() {
        val lastWords = findNumberOfWordsExt(
            getCheckedBy(),
            spacedRepetitionSettings.getWordSelectionMode(),
            RepeatCommonPresenter::findRecordsForRepeating
        )

        if (lastWords.isNotEmpty()) {
            askForNextRound(getCheckedBy())
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun getCheckedBy(): IState.CheckedBy {
        return RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)
    }

    /**
     * Acts on the round's first record, not on the word argument, and then advances.
     */
    override fun forgetWord(word: IWord?) {
        val selRecord = roundRecords[0]

        RepeatCommonPresenter.updateRecordStateForForgottenWord(selRecord)

        moveNext()
    }

    /**
     * In BY_REPEAT_MODE, intermediate marks are cleared before the set is built, so an earlier
     * intermediate session leaves no records counted as checked.
     */
    override fun makeCurrentWordSet() {
        mWrongRecords.clear()

        val cb: IState.CheckedBy? = getCheckedBy()
        if (cb === IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }

        makeCurrentWordSetExt(getCheckedBy(), findRecords = RepeatCommonPresenter::findRecordsForRepeating)
    }
}
