/*
 * Scores the pair-matching game in check mode. The inherited PairItPresenter handles the board,
 * and this subclass judges the selected word and translation, updates the record's state and the
 * current user statistic item, and takes its words from
 * CheckCommonPresenter.findRecordsForChecking under the current checkedBy. The status read before
 * the save and the one read after it are combined by calculateResultRecordStatus, so the save must
 * happen between those two reads.
 */
package com.syladex.fc.game.check.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.game.learn.presenter.PairItPresenter
import com.syladex.fc.statistic.sqlite.IState

class CheckPairItPresenter : PairItPresenter() {
    override fun check() {
        // Acts only when both a word and a translation are selected. Their parents are the
        // records, so ids 7 and 7 form a correct pair while 7 and 9 do not.
        currSelWord?.let { _ ->
            currSelTrans?.let { _ ->
                val word: IRecord = currSelWord!!.parent as IRecord
                val trans: IRecord = currSelTrans!!.parent as IRecord
                val success: Boolean = word.id == trans.id
                val currentStatisticItem = currentBase.entireDataBase.userStatistic.currentItem

                val oldStatus: IState.GeneralStatus = word.state.generalStatus
                if (success) {
                    // Only a correct pair stamps checkedBy, but the state is saved in both cases.
                    word.state.checkedBy = checkedBy
                }
                word.state.save()
                currentStatisticItem.setAnswerRepeat(success, currentBase.languagePair)
                val newStatus: IState.GeneralStatus = word.state.generalStatus
                val resultStatus =
                    CheckCommonPresenter.calculateResultRecordStatus(oldStatus, newStatus)
                currentStatisticItem.setRecordState(
                    word,
                    resultStatus,
                    currentBase.languagePair
                )
                if (success) {
                    // правильный подбор пары
                    correctPairSelected()
                    callMoveNext(word)
                } else {
                    // неправильный подбор пары
                    notCorrectPairSelected()
                }
                // Both outcomes end by notifying the before-show and after-show listeners with no
                // record.
                fireListenerOnBeforeShow(null)
                fireListenerOnAfterShow(null)
            }
        }
    }

    override fun getCheckedBy(): IState.CheckedBy {
        return CheckCommonPresenter.getCheckedBy()
    }

    override fun makeCurrentWordSet() {
        makeCurrentWordSetExt(checkedBy) { by, mode, base, adder ->
            CheckCommonPresenter.findRecordsForChecking(by, mode, base, adder)
        }
    }

    override fun nextGame() {
        val list: List<IRecord> = findNumberOfWordsExt(
            checkedBy,
            spacedRepetitionSettings.wordSelectionMode,
            CheckCommonPresenter::findRecordsForChecking
        )
        when {
            list.isNotEmpty() -> {
                askForNextRound(checkedBy)
            }
            else -> {
                sayThatAllWordsLearned()
            }
        }
    }
}
