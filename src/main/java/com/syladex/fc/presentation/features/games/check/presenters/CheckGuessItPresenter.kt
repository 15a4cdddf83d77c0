/*
 * Runs the guess game in check mode. It builds on GuessItPresenter but uses the check flag and
 * CheckCommonPresenter to choose records and apply answers. translateSelected grades the chosen
 * translation against the round's first record, updates that record's state and the user
 * statistics, notifies listeners, and then either moves on or stores the record in mWrongRecords.
 * mWrongRecords is cleared whenever a new word set is built.
 */
package com.syladex.fc.presentation.features.games.check.presenters

import com.syladex.fc.base.sqlite.IParent
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.presentation.features.games.learn.presenter.GuessItPresenter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem

class CheckGuessItPresenter : GuessItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = CheckCommonPresenter.checkedBy

    override fun translateSelected(translate: IWord?) {
        val checkingRecord: IRecord = getRoundRecords()[0] as IRecord

        val correctTranslate: IWord? = getCheckingWord(checkingRecord)
        val isCorrectRecordTranslate = correctTranslate == translate

        val currentItem: IUserStatisticItem = currentBase!!.entireDataBase.userStatistic.currentItem
        // The previous status is captured before updateRecordState changes it, so
        // calculateResultRecordStatus can compare the status before and after the answer.
        val previousStatus: IState.GeneralStatus? = checkingRecord.state.generalStatus
        // This is checked before the push below, so only the first wrong answer changes the
        // record's state and its recorded status. setAnswerRepeat still logs every answer.
        val wasRecordAdded = mWrongRecords.wasAdded(checkingRecord)

        CheckCommonPresenter.updateRecordState(checkingRecord, isCorrectRecordTranslate, wasRecordAdded)
        currentItem.setAnswerRepeat(
            isCorrectRecordTranslate,
            currentBase!!.languagePair
        )
        if (!wasRecordAdded) {
            val newStatus: IState.GeneralStatus? = checkingRecord.state.generalStatus
            currentItem.setRecordState(
                checkingRecord,
                CheckCommonPresenter.calculateResultRecordStatus(previousStatus!!, newStatus!!),
                currentBase!!.languagePair
            )
        }
        fireListenerOnAfterShow(checkingRecord)
        // A correct pick moves on using the record that owns the chosen translation. A wrong pick
        // keeps the round open and marks the record as answered wrongly.
        if (isCorrectRecordTranslate) {
            correctOptionSelected(translate!!)
            val parent: IParent? = translate.parent
            callMoveNext(parent as IRecord)
        } else {
            notCorrectOptionSelected(translate!!)
            mWrongRecords.push(checkingRecord)
        }
    }

    override fun nextGame() {
        val wordForRepeating = findNumberOfWordsExt(
            checkedBy,
            spacedRepetitionSettings!!.wordSelectionMode,
            CheckCommonPresenter::findRecordsForChecking
        )
        // An empty selection means no record is left to check, so the user is told that all words
        // are learned instead of being offered another round.
        if (wordForRepeating.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun makeCurrentWordSet() {
        mWrongRecords.clear()
        makeCurrentWordSetExt(checkedBy) { by, mode, category, adder ->
            CheckCommonPresenter.findRecordsForChecking(by, mode, category, adder)
        }
    }

    override fun forgetWord(word: IWord?) {
        // The word argument is ignored; the round's first record is reset as forgotten and the
        // game moves on.
        val aRecord = getRoundRecords()[0] as IRecord?
        CheckCommonPresenter.updateRecordStateForForgottenWord(aRecord!!)
        moveNext()
    }
}
