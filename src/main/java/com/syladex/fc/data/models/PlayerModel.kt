/*
 * Keeps playback state as live properties: the language pair and direction, the category, the
 * loaded record list and the index of the current record. setRecords replaces the list,
 * setCurrentRecord moves the index, and getCurrentRecord combines the two to find the record in
 * use.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import kotlinx.coroutines.CoroutineScope
import app.grammar.LanguagePair2 as LanguagePair

class PlayerModel(
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {
    private var _initialized = false
    private val _parentCoroutineScope = parentCoroutineScope
    private val _disposables = disposableFactory.create()
    val currentLanguagePair = LiveProperty<LanguagePair?>(_parentCoroutineScope, null)
    val currentLanguageDirection = LiveProperty<Boolean>(_parentCoroutineScope, false)
    val currentCategory = LiveProperty<IBase?>(_parentCoroutineScope, null)
    /**
     * -1 means no record is selected. This index is kept apart from RecordsInfo.currentIndex, and
     * setRecords does not copy that value here.
     */
    val currentRecordIndex = LiveProperty<Int>(_parentCoroutineScope, -1)
    val records = LiveProperty<RecordsInfo>(_parentCoroutineScope, RecordsInfo(emptyList(), 0))

    data class RecordsInfo(
        val records: List<IRecord>,
        val currentIndex: Int
    )

    /**
     * Returns null for a negative index or one past the end of the list, e.g. index 5 with 3
     * records gives null through getOrNull.
     */
    fun getCurrentRecord(): IRecord? {
        val currentRecordIndex = currentRecordIndex.value
        if (currentRecordIndex<0) return null
        return records.value.records.getOrNull(currentRecordIndex)
    }

    fun setCurrentRecord(index:Int) {
        // Skips the assignment when the index is unchanged.
        if (currentRecordIndex.value==index) return
        currentRecordIndex.value=index
    }

    fun setRecords(
        records: List<IRecord>,
        currentIndex: Int
    ) {
        this.records.value = RecordsInfo(records, currentIndex)
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }
}
