/*
 * Walks a category tree to collect records for the auto player. Each non-null record gets a
 * learned status. Learned records go to the adder as current words and not-learned records as
 * unchecked records. The walk then recurses into subcategories whose extra status is NORMAL.
 */
package com.syladex.fc.presentation.features.games.auto_play.presenters

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter.LearnedStatus
import com.syladex.fc.presentation.features.games.presenters.IGameBaseExtPresenterRecordAdder
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.statistic.sqlite.IState.CheckedBy

object AutoPlayCommonPresenter
{
    private fun defineRecordForAutoPlayer(checkedBy: CheckedBy, gameWordSelectionMode: SimpleGameWordSelectionMode, record: IRecord):LearnedStatus
    {
        // Only BY_AUTO_PLAY gives a defined status. Any other checker, or a record whose extra
        // status is not NORMAL, gives NOT_DEFINED, and the caller skips that record. The selection
        // mode is not consulted.
        return if (checkedBy == CheckedBy.BY_AUTO_PLAY) {
            if(record.state.extraStatus != IState.ExtraStatus.NORMAL)
            {
                LearnedStatus.NOT_DEFINED
            }
            else
            {
                if(record.state.getCheckedBy(checkedBy)) LearnedStatus.LEARNED else LearnedStatus.NOT_LEARNED
            }
        } else LearnedStatus.NOT_DEFINED
    }

    fun findRecordsForAutoPlayer(
        checkedBy: CheckedBy,
        wordSelectionMode: SimpleGameWordSelectionMode,
        category: IBase,
        adder: IGameBaseExtPresenterRecordAdder
    )
    {
        val records = category.records;
        for (record in records)
        {
            if (record != null)
            {
                val status = defineRecordForAutoPlayer(checkedBy, wordSelectionMode, record)
                when(status)
                {
                    LearnedStatus.LEARNED -> adder.addAsCurrentWord(record)
                    LearnedStatus.NOT_LEARNED -> adder.addAsNotCheckedRecord(record)
                    else -> {}
                }
            }
        }
        val subCategories = category.subCategories;
        // The walk is depth-first, so a category's own records are added before those of its
        // subcategories.
        for(subCategory in subCategories)
        {
            if(subCategory.extraStatus == IBase.ExtraStatus.NORMAL) findRecordsForAutoPlayer(checkedBy, wordSelectionMode, subCategory, adder)
        }
    }

}
