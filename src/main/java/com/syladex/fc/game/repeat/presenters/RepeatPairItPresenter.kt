/*
 * Pair-it game in repeat mode: the mode and the record selection come from RepeatCommonPresenter,
 * like the guess-it variant. check compares the records that own the selected word and
 * translation, updates and saves the word's state, reports the attempt and status, and advances
 * only on a match.
 */
package com.syladex.fc.game.repeat.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.game.learn.presenter.PairItPresenter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.enums.STATUS

class RepeatPairItPresenter : PairItPresenter() {
    protected override fun getCheckedBy(): IState.CheckedBy {
        return RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)
    }

    /**
     * Nothing happens until both a word and a translation are selected. Unlike updateRecordState,
     * this applies setBoxResult for right and wrong answers alike, without any box-action
     * handling. It sets the intermediate mark only on a match, and it reports status on every
     * attempt because there is no wrong-answer list. Example: GAME_LEARNING unchanged after a
     * mismatch gives LEARNING.
     */
    protected override fun check() {
        if (currSelWord != null && currSelTrans != null) {
            val word: IRecord = currSelWord!!.parent as IRecord
            val trans: IRecord = currSelTrans!!.parent as IRecord

            // A pair matches only when the word and the translation belong to the same record.
            val res = (word.id == trans.id)
            val indicator = currentBase.entireDataBase.userStatistic.currentItem
            val prev = word.state.generalStatus
            if (mAffectOnLearningProgress) {
                word.state.setBoxResult(res)
            }

            if (res && !mAffectOnLearningProgress) {
                word.state.setCheckedBy(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
            }
            word.state.save()

            indicator.setAnswerRepeat(res, currentBase.languagePair)
            val state: IState.GeneralStatus = word.state.generalStatus
            val status: STATUS = RepeatCommonPresenter.calculateResultRecordStatus(
                prev,
                state,
                res
            )
            indicator.setRecordState(word, status, currentBase.languagePair)

            if (res) {
                correctPairSelected()
                callMoveNext(word)
            } else {
                notCorrectPairSelected()
            }

            fireListenerOnBeforeShow(null)

            fireListenerOnAfterShow(null)
        }
    }

    protected override fun nextGame() {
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

    /**
     * The intermediate marks are cleared for BY_REPEAT_MODE the same way as in the guess-it game,
     * but there is no wrong-record list to reset.
     */
    protected override fun makeCurrentWordSet() {
        val cb: IState.CheckedBy? = getCheckedBy()
        if (cb === IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }

        makeCurrentWordSetExt(getCheckedBy(), findRecords = RepeatCommonPresenter::findRecordsForRepeating)
    }
}
