/*
 * Drives the review pager in simple mode, with the word selection mode fixed to SIMPLE and checks
 * kept under BY_ONE_GAME_MODE. When the user swipes, recordSelected first marks the record being
 * left as played and then shows and speaks the new one. A null selection ends the round.
 * makeCurrentWordSet rebuilds the list from the review-words finder and scrolls the pager back to
 * lastIndex.
 */
package com.syladex.fc.game.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.game.enums.PageViewMoveDirection
import com.syladex.fc.game.learn.presenter.ReviewItPresenter
import com.syladex.fc.game.learn.view.ReviewItView
import com.syladex.fc.statistic.sqlite.IState

class SimpleModeReviewItPresenter : ReviewItPresenter() {

    override fun getWordSelectionMode() : SimpleGameWordSelectionMode {
        return SimpleGameWordSelectionMode.SIMPLE
    }

    override fun getCheckedBy() : IState.CheckedBy {
        return IState.CheckedBy.BY_ONE_GAME_MODE
    }

    override fun forgetWord(word: IWord?) {
        // The word's parent record is what gets reset, and the listener is then notified again
        // with that record so the page reflects its new state.
        val record = word?.parent as IRecord
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(record)
        fireListenerOnBeforeShow(record)
    }

    override fun makeCurrentWordSet() {
        // The callback runs once the word set is built: it prepares the round, refreshes the view
        // and scrolls the pager, with animation, to lastIndex, the page of the last selected
        // record.
        super.makeCurrentWordSetExt(checkedBy, wordSelectionMode, {
            prepareRound()
            updateView()
            (view as ReviewItView).reviewItPager.setCurrentItem(lastIndex, true)
        }, SimpleModeCommonPresenter::findRecordsForReviewWordsMode
        )
    }

    private fun recordAlreadyPlayed(record: IRecord?, pageViewMoveDirection: PageViewMoveDirection) {
        if (record == null)
            return
        // Moving back unchecks the record, moving forward toggles its check
        if (pageViewMoveDirection == PageViewMoveDirection.PREV) {
            record.state.clearCheckedBy(checkedBy)
        }
        else
            if (record.state.getCheckedBy(checkedBy))
                record.state.clearCheckedBy(checkedBy)
            else
                record.state.setCheckedBy(checkedBy)
        record.state.save()

        // viewit_words makes this part run once per record, so only the first visit sets its
        // statistic to GAME_LEARNING and later visits only change the check flag.
        if (!viewit_words.contains(record)) {
            viewit_words.add(record)
            updateUserStatisticForRecordState(record, IState.GeneralStatus.GAME_LEARNING)
        }
    }

    override fun recordSelected(record: IRecord?, pageViewMoveDirection: PageViewMoveDirection) {
        // Only a real change of page acts, and it is the record being left, not the new one, that
        // is marked as played, using the direction of the move.
        if (currentRecord != record) {
            recordAlreadyPlayed(currentRecord, pageViewMoveDirection)
            currentRecord = record
            lastIndex = getIndexByRecord(record)

            fireListenerOnBeforeShow(record)
            // A null record means the pager went past the last word, so the next round is offered
            // instead of showing or speaking anything.
            if (record == null)
            {
                askForNextRound(checkedBy)
                return
            }

            // If the record itself is not spoken, its checking word is spoken instead.
            if (!fireSpeakRecord(record, true)) {
                fireSpeakListener(getCheckingWord(record), true)
            }
            fireListenerOnAfterShow(record)
        }
    }

}
