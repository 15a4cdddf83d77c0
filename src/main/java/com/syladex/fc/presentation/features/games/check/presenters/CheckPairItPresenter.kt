/*
 * Runs the pair-matching game in checking mode. Records are picked through
 * CheckCommonPresenter.findRecordsForChecking, and each chosen word/translation pair is scored by
 * comparing the ids of their parent records. A correct match marks the record as checked by
 * CheckCommonPresenter.checkedBy. In either case the record's status before and after the answer
 * goes into the user statistic, and nextGame offers another round only while records remain to be
 * checked.
 */
package com.syladex.fc.presentation.features.games.check.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.presentation.features.games.learn.presenter.PairItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckPairItPresenter : PairItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = CheckCommonPresenter.checkedBy

    override fun makeCurrentWordSet() {
        makeCurrentWordSetExt(checkedBy) { checked, selectionMode, base, recordAdder ->
            CheckCommonPresenter.findRecordsForChecking(checked, selectionMode, base, recordAdder)
        }
    }

    override fun nextGame() {
        val wordForRepeating = findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, CheckCommonPresenter::findRecordsForChecking)
        if (wordForRepeating.isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun check() {
        val word = currSelWord
        val trans = currSelTrans
        if (word != null && trans != null) {
            val record = word.parent as IRecord
            // A pair is right only when the selected word and the selected translation belong to
            // the same record.
            val wordIsRight = record.id == (trans.parent as IRecord).id
            val currentWordStatistic = currentBase!!.entireDataBase.userStatistic.currentItem

            // Status is read before setCheckedBy so that calculateResultRecordStatus gets the
            // value from before this answer.
            val recordStateOld = record.state.generalStatus
            if (wordIsRight) {
                record.state.setCheckedBy(this.checkedBy)
            }
            // Saved on both outcomes, although in this method only a right answer changes the
            // state.
            record.state.save()
            currentWordStatistic.setAnswerRepeat(wordIsRight, currentBase!!.languagePair)
            val recordStateNew = record.state.generalStatus
            currentWordStatistic.setRecordState(record, CheckCommonPresenter.calculateResultRecordStatus(recordStateOld!!, recordStateNew!!), currentBase!!.languagePair)

            if (wordIsRight) {
                correctPairSelected()
                callMoveNext(record)
            } else {
                notCorrectPairSelected()
            }

            // Both listeners get null because this notice is not tied to any one record.
            fireListenerOnBeforeShow(null)
            fireListenerOnAfterShow(null)
        }
    }
}
