/*
 * Builds the word lists for automatic play from a category tree. setupRecords resets every list
 * and walks the category and its NORMAL subcategories. Records already checked by auto play go to
 * the played list, and unchecked ones go to buckets keyed by box order. getPlayableRecords then
 * flattens those buckets in ascending box order. When no unchecked record remains, the auto-play
 * marks are cleared and saved, so the whole set becomes playable again.
 */
package com.syladex.fc.presentation.features.games.player.service

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter
import com.syladex.fc.presentation.features.games.presenters.GameBaseExtPresenter.Companion.BOX_ORDER_FOR_NEW_WORDS
import com.syladex.fc.statistic.sqlite.IState
import java.util.Collections
import java.util.Random

class RecordsProvider {
    private var _recordsUpdated = false
    private val _records = mutableListOf<IRecord>()
    private val _notPlayedRecords = mutableListOf<IRecord>()
    private val _notCheckedBoxRecords = mutableMapOf<Int, MutableList<IRecord>>()

    /**
     * Box order 0 is filed under BOX_ORDER_FOR_NEW_WORDS (50). For example, orders 0, 2 and 1 give
     * keys 50, 2 and 1, so play order is box 1, then box 2, then the new words.
     */
    private fun addRecordToNotCheckedRecords(record: IRecord) {
        val boxOrder = when (record.state.box.order) {
            0 -> BOX_ORDER_FOR_NEW_WORDS
            else -> record.state.box.order
        }
        if (!_notCheckedBoxRecords.containsKey(boxOrder)) {
            _notCheckedBoxRecords[boxOrder] = mutableListOf()
        }
        _notCheckedBoxRecords[boxOrder]?.add(record)
    }

    /**
     * Only records whose extra status is NORMAL take part. All others get NOT_DEFINED, and
     * separateRecords drops them.
     */
    private fun defineRecordForPlayer(record: IRecord) : GameBaseExtPresenter.LearnedStatus {
        return when {
            (record.state.extraStatus == IState.ExtraStatus.NORMAL) -> {
                when {
                    record.state.getCheckedBy(IState.CheckedBy.BY_AUTO_PLAY) -> {
                        GameBaseExtPresenter.LearnedStatus.LEARNED
                    }

                    else -> {
                        GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
                    }

                }
            }

            else -> {
                GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
            }
        }
    }

    /**
     * If every eligible record is already checked, each played record's flag is cleared and saved.
     * The lists are then reset and the tree is scanned again, so a finished cycle restarts fully
     * unchecked.
     */
    private fun findRecords(category: IBase) {
        separateRecords(category)
        if (_notCheckedBoxRecords.isEmpty()) {
            _records.forEach { record ->
                record.state.clearCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
                record.state.save()
            }
            _records.clear()
            _notCheckedBoxRecords.clear()
            _notPlayedRecords.clear()
            separateRecords(category)
        }
    }

    private fun separateRecords(category: IBase) {
        category.records.forEach { record ->
            if (record != null) {
                when (defineRecordForPlayer(record)) {
                    GameBaseExtPresenter.LearnedStatus.LEARNED -> {
                        _records += record
                    }

                    GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> {
                        addRecordToNotCheckedRecords(record)
                    }

                    else -> {}
                }
            }
        }
        // Recursion enters only NORMAL subcategories, so the records of any other subcategory, and
        // of everything under it, are skipped.
        category.subCategories.forEach { subCategory ->
            if (subCategory.extraStatus == IBase.ExtraStatus.NORMAL) {
                separateRecords(subCategory)
            }
        }
    }

    private fun updatePlayableRecords(randomWords: Boolean) {
        _notPlayedRecords.clear()
        if (randomWords) {
            // Each bucket is shuffled on its own, so box order still decides play order after
            // shuffling.
            Collections.shuffle(_records, Random(System.currentTimeMillis()))
            _notCheckedBoxRecords.values.forEach { notCheckedWordsBase ->
                Collections.shuffle(notCheckedWordsBase, Random(System.currentTimeMillis()))
            }
        }
        _notCheckedBoxRecords.toSortedMap(compareBy { boxNumber ->
            boxNumber
        }).forEach { (_, recordList) ->
            _notPlayedRecords += recordList
        }
    }

    /**
     * Before setupRecords runs, this returns an empty list. After that, each call rebuilds the
     * internal list it returns, which the next call clears.
     */
    fun getPlayableRecords(randomWords: Boolean = true): List<IRecord> {
        if (_recordsUpdated) {
            updatePlayableRecords(randomWords)
        }
        return _notPlayedRecords
    }

    fun getPlayedRecords(): List<IRecord> {
        return _records
    }

    fun setupRecords(category: IBase) {
        _records.clear()
        _notCheckedBoxRecords.clear()
        _notPlayedRecords.clear()
        _recordsUpdated = true
        findRecords(category)
    }
}
