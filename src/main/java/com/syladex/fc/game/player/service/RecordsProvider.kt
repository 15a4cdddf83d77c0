/*
 * Chooses the order in which a category's words are played. separateRecords walks the category and
 * its NORMAL subcategories: records already checked by auto play go to _records, and the rest go
 * to _notCheckedBoxRecords keyed by box order. getPlayableRecords flattens those groups in
 * ascending box order, optionally shuffled. Once nothing is left unchecked, findRecords clears
 * every auto play mark and starts the cycle again. setupRecords has to run first, because until
 * then getPlayableRecords returns an empty list.
 */
package com.syladex.fc.game.player.service

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.game.common.presenters.GameBaseExtPresenter
import com.syladex.fc.statistic.sqlite.IState
import java.util.Collections
import java.util.Random

class RecordsProvider {
    private var _recordsUpdated: Boolean = false
    private var _records: MutableList<IRecord> = mutableListOf()
    private var _notPlayedRecords: MutableList<IRecord> = mutableListOf()
    private var _notCheckedBoxRecords: MutableMap<Int, MutableList<IRecord>> = mutableMapOf()

    private fun addRecordToNotCheckedRecords(record: IRecord) {
        // A box order of 0 is filed under BOX_ORDER_FOR_NEW_WORDS instead, so new words sort by
        // that key.
        val order = if (record.state.box.order == 0) GameBaseExtPresenter.BOX_ORDER_FOR_NEW_WORDS
        else record.state.box.order
        if (!_notCheckedBoxRecords.containsKey(order)) {
            _notCheckedBoxRecords[order] = mutableListOf()
        }
        _notCheckedBoxRecords[order]?.add(record)
    }

    /**
     * Records whose extraStatus is not NORMAL get NOT_DEFINED and are left out of both groups.
     */
    private fun defineRecordForPlayer(record: IRecord): GameBaseExtPresenter.LearnedStatus =
        if (record.state.extraStatus == IState.ExtraStatus.NORMAL) {
            if (record.state.getCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)) GameBaseExtPresenter.LearnedStatus.LEARNED
            else GameBaseExtPresenter.LearnedStatus.NOT_LEARNED
        } else {
            GameBaseExtPresenter.LearnedStatus.NOT_DEFINED
        }

    private fun findRecords(category: IBase) {
        separateRecords(category)
        // For example, if all 10 records are already checked, their marks are cleared and saved,
        // and the second pass files all 10 as unchecked.
        if (_notCheckedBoxRecords.isEmpty()) {
            _records.forEach {
                it.state.run {
                    clearCheckedBy(IState.CheckedBy.BY_AUTO_PLAY)
                    save()
                }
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
                        _records.add(record)
                    }
                    GameBaseExtPresenter.LearnedStatus.NOT_LEARNED -> {
                        addRecordToNotCheckedRecords(record)
                    }
                    else -> {}
                }
            }
        }
        category.subCategories.forEach { subCat ->
            if (subCat.extraStatus == IBase.ExtraStatus.NORMAL) {
                separateRecords(subCat)
            }
        }
    }

    private fun updatePlayableRecords(randomWords: Boolean) {
        _notPlayedRecords.clear()
        if (randomWords) {
            // Both lists get a time-seeded shuffle, so played records are reordered too.
            Collections.shuffle(_records, Random(System.currentTimeMillis()))
            _notCheckedBoxRecords.values.forEach {
                Collections.shuffle(it, Random(System.currentTimeMillis()))
            }
        }
        // Keys ascend, so groups {3: [a], 1: [b, c]} yield [b, c, a].
        _notCheckedBoxRecords.toSortedMap(compareBy { it }).forEach { entry ->
            _notPlayedRecords.addAll(entry.value)
        }
    }

    fun getPlayableRecords(randomWords: Boolean = true): List<IRecord> {
        // setupRecords sets this flag and nothing clears it. Each later call therefore rebuilds
        // the list and, with randomWords, reshuffles it.
        if (_recordsUpdated) {
            updatePlayableRecords(randomWords)
        }
        // The same mutable list is returned each time, and the next call clears and refills it.
        return _notPlayedRecords
    }

    val playedRecords: List<IRecord>
        get() {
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
