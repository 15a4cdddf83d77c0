/*
 * Drives the simple-mode review game, where the user pages through records in a ReviewItViewNew
 * pager. The selection mode is fixed to SIMPLE and the word set comes from
 * findRecordsForReviewWordsMode. Once the set is ready, the pager returns to lastIndex. Each page
 * change calls recordSelected, which updates the BY_ONE_GAME_MODE flag on the record being left
 * and, when moving back, on the record being entered. It also counts first views in viewit_words
 * and speaks the new record. A null record ends the round.
 */
package com.syladex.fc.presentation.features.games.simple_mode.presenters

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.enums.PageViewMoveDirection
import com.syladex.fc.presentation.features.games.learn.presenter.ReviewItPresenter
import com.syladex.fc.presentation.features.games.learn.view.ReviewItViewNew
import com.syladex.fc.statistic.sqlite.IState

class SimpleModeReviewItPresenter : ReviewItPresenter() {

    override val checkedBy: IState.CheckedBy
        get() = IState.CheckedBy.BY_ONE_GAME_MODE

    override val wordSelectionMode: SimpleGameWordSelectionMode
        get() = SimpleGameWordSelectionMode.SIMPLE

    override fun makeCurrentWordSet() {
        makeCurrentWordSetExt(
            checkedBy, wordSelectionMode, {
                // Once the words are found, prepare the round and return the pager to the last shown page
                prepareRound()
                updateView()
                val pager = (view as ReviewItViewNew).reviewItPager
                // The second argument requests a smooth scroll to the last shown page.
                pager.setCurrentItem(lastIndex, true)
            }, SimpleModeCommonPresenter::findRecordsForReviewWordsMode
        )
    }

    override fun forgetWord(word: IWord?) {
        // The word must be non-null and its parent must be an IRecord, because the cast is to the
        // non-null type.
        val record = word?.parent as IRecord
        SimpleModeCommonPresenter.updateRecordStateForForgottenWord(record)
        fireListenerOnBeforeShow(record)
    }

    private fun recordAlreadyPlayed(
        leftRecord: IRecord?,
        rightRecord: IRecord?,
        pageViewMoveDirection: PageViewMoveDirection
    ) {
        if (leftRecord != null) {
            // Paging back clears the flag, while paging forward toggles it, so a record passed
            // forward twice ends up unflagged.
            if (pageViewMoveDirection == PageViewMoveDirection.PREV) {
                leftRecord.state.clearCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)
            } else {
                if (leftRecord.state.getCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)) {
                    leftRecord.state.clearCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)
                } else {
                    leftRecord.state.setCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)
                }
            }
            // The state is saved in every branch so that the flag change persists.
            leftRecord.state.save()
            // viewit_words holds each record once, so the GAME_LEARNING statistic is written only
            // on a record's first view.
            if (!viewit_words.contains(leftRecord)) {
                viewit_words.add(leftRecord)
                updateUserStatisticForRecordState(leftRecord, IState.GeneralStatus.GAME_LEARNING)
            }
        }
        // Paging back also clears the flag on the record being returned to.
        if (pageViewMoveDirection == PageViewMoveDirection.PREV && rightRecord != null) {
            rightRecord.state.clearCheckedBy(IState.CheckedBy.BY_ONE_GAME_MODE)
            rightRecord.state.save()
        }
    }

    override fun recordSelected(rightRecord: IRecord?, pageViewMoveDirection: PageViewMoveDirection) {
        val leftRecord = currentRecord
        // Reselecting the current record does nothing at all.
        if (leftRecord != rightRecord) {
            // Other directions skip the flag bookkeeping but still switch the current record.
            if (pageViewMoveDirection == PageViewMoveDirection.NEXT ||
                pageViewMoveDirection == PageViewMoveDirection.PREV
            ) {
                recordAlreadyPlayed(leftRecord, rightRecord, pageViewMoveDirection)
            }
            currentRecord = rightRecord
            // lastIndex is updated here so that rebuilding the word set can return the pager to
            // this page.
            lastIndex = getIndexByRecord(currentRecord)
            fireListenerOnBeforeShow(currentRecord)
            // A null record ends the round before fireListenerOnAfterShow is reached.
            if (currentRecord == null) {
                askForNextRound(checkedBy)
                return
            } else {
                // If fireSpeakRecord returns false, the checking word is spoken instead, and the
                // !! requires getCheckingWord to return a non-null word.
                if (!fireSpeakRecord(currentRecord, true)) {
                    val spokenWord = getCheckingWord(currentRecord)
                    fireSpeakListener(spokenWord!!, true)
                }
            }
            fireListenerOnAfterShow(currentRecord)
        }
    }
}
