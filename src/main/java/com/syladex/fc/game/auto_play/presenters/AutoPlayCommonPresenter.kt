/*
 * Walks a category tree and sorts its records for auto play, handing each non-null record to the
 * adder according to its learned status and then recursing into sub-categories with NORMAL extra
 * status, passing the same arguments down. A record gets a status only when checkedBy is
 * BY_AUTO_PLAY and the record's state has NORMAL extra status; any other record is left out.
 */
package com.syladex.fc.game.auto_play.presenters

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter
import com.syladex.fc.game.common.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState

object AutoPlayCommonPresenter {

    private fun defineRecordForAutoPlayer(
        checkedBy: IState.CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        record: IRecord
    ): GameBaseExtPresenter.LearnedStatus {
        // The default NOT_DEFINED covers any other checkedBy value and any record whose state
        // extra status is not NORMAL; the caller adds nothing for it.
        var result: GameBaseExtPresenter.LearnedStatus = GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
        if (checkedBy == IState.CheckedBy.BY_AUTO_PLAY &&
            record.state.extraStatus == IState.ExtraStatus.NORMAL
        ) {
            // The record's own saved flag for this checkedBy decides the result: set gives
            // LEARNED, unset gives NOT_LEARNED.
            if (record.state.getCheckedBy(checkedBy)) {
                result = GameBaseExtPresenter.LearnedStatus.LEARNED
            } else {
                result = GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
            }
        }
        return result
    }

    fun findRecordsForAutoPlayer(
        checkedBy: IState.CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        category: IBase,
        adder: IGameBaseExtPresenterRecordAdder
    ) {
        for (r in category.records) {
            if (r != null) {
                // LEARNED records go to the adder as current words and NOT_LEARNED ones as
                // not-checked records, so both groups reach the adder; NOT_DEFINED ones are
                // dropped.
                when (defineRecordForAutoPlayer(checkedBy, wordSelectionMode, r)) {
                    GameBaseExtPresenter.LearnedStatus.LEARNED -> {
                        adder.addAsCurrentWord(r)
                    }
                    GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> {
                        adder.addAsNotCheckedRecord(r)
                    }
                    GameBaseExtPresenter.LearnedStatus.NOT_DEFINED -> {
                        // DO NOTHING
                    }
                }
            }
        }
        // A sub-category whose extra status is not NORMAL is skipped with everything nested under
        // it, and recursion depth equals the category nesting depth.
        for (c in category.subCategories) {
            if (c.extraStatus == IBase.ExtraStatus.NORMAL) {
                findRecordsForAutoPlayer(checkedBy, wordSelectionMode, c, adder)
            }
        }
    }

}
