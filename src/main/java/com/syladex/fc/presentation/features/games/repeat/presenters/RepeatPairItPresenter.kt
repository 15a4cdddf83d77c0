/*
 * Runs the pair-matching game in repeat mode: each check compares the records behind the selected
 * word and translation, updates that record's state and the user statistics, then advances or
 * reports a wrong pair. The checked-by mode comes from mAffectOnLearningProgress, and that same
 * mode drives both the word-set selection and the remaining-words test in nextGame.
 */
package com.syladex.fc.presentation.features.games.repeat.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.presentation.features.games.learn.presenter.PairItPresenter
import com.syladex.fc.statistic.sqlite.IState

class RepeatPairItPresenter : PairItPresenter() {

    override val checkedBy: IState.CheckedBy get() =  RepeatCommonPresenter.getCheckedBy(mAffectOnLearningProgress)

    override fun makeCurrentWordSet() {
        // Intermediate marks are cleared before the set is built only in BY_REPEAT_MODE.
        if (checkedBy == IState.CheckedBy.BY_REPEAT_MODE) {
            clearCheckedByStatistic(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
        }
        makeCurrentWordSetExt(checkedBy, findRecordsForLearning = RepeatCommonPresenter::findRecordsForRepeating)
    }

    override fun nextGame() {
        if (findNumberOfWordsExt(checkedBy, spacedRepetitionSettings!!.wordSelectionMode, RepeatCommonPresenter::findRecordsForRepeating).isNotEmpty()) {
            askForNextRound(checkedBy)
        } else {
            sayThatAllWordsLearned()
        }
    }

    override fun check() {
        val w1 = currSelWord
        val w2 = currSelTrans
        if ((w1 != null) && (w2 != null)) {
            val r1 = w1.parent as IRecord
            val r2 = w2.parent as IRecord
            // A match means both selected words belong to the same record.
            val success = (r1.id == r2.id)
            val uStItem = currentBase!!
                .entireDataBase
                .userStatistic
                .currentItem

            // Captured before setBoxResult so that the status change can be passed to the
            // statistic below.
            val beforeGS = r1.state.generalStatus
            if (mAffectOnLearningProgress) {
                r1.state.setBoxResult(success)
            }
            if (success) {
                // When progress is not affected, the box is left untouched and only a success is
                // marked intermediate.
                if (!mAffectOnLearningProgress) {
                    r1.state.setCheckedBy(IState.CheckedBy.BY_REPEAT_MODE_INTERMEDIATE)
                }
            }
            r1.state.save()
            uStItem.setAnswerRepeat(success, currentBase!!.languagePair)
            val afterGS = r1.state.generalStatus
            uStItem.setRecordState(r1, RepeatCommonPresenter.calculateResultRecordStatus(beforeGS, afterGS, success), currentBase!!.languagePair)

            if (success) {
                correctPairSelected()
                // next move
                callMoveNext(r1)
            } else {
                notCorrectPairSelected()
            }

            fireListenerOnBeforeShow(null)
            fireListenerOnAfterShow(null)
        }
    }
}
