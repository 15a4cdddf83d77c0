/*
 * Holds the player screen's observable state: the current category, language pair, a direction
 * flag, the record list with its starting index, and the current record index. Each is a
 * LiveProperty bound to the parent coroutine scope. The current record is resolved from the list
 * and the index together. init and close toggle a flag, so close clears the disposables only after
 * init, and only once per init.
 */
package com.syladex.fc.game.player.activity.models

import W4.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty

import z2.LanguagePair

class PlayerModel(disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope) : BaseModel {
    data class RecordsInfo(
        val records: List<IRecord>,
        val currentIndex: Int,
    )

    val currentCategory: LiveProperty<IBase?> = LiveProperty(parentCoroutineScope, null)

    val currentLanguagePair: LiveProperty<LanguagePair?> =
        LiveProperty(parentCoroutineScope, null)

    val currentLanguageDirection: LiveProperty<Boolean> =
        LiveProperty(parentCoroutineScope, false)

    val records: LiveProperty<RecordsInfo> =
        LiveProperty(parentCoroutineScope, RecordsInfo(listOf(), 0))

    val currentRecordIndex: LiveProperty<Int > =
        LiveProperty(parentCoroutineScope, -1)

    private val _parentCoroutineScope: CoroutineScope = parentCoroutineScope
    private val _disposables: ClosableDisposables = disposableFactory.create ()

    /**
     * Returns null while the index is still -1, and also when it lies past the end of the list.
     */
    fun getCurrentRecord (): IRecord? {
        if (currentRecordIndex.value >= 0) {
            return records.value.records.getOrNull(currentRecordIndex.value)
        }
        return null
    }

    fun setCurrentRecord (index : Int) {
        // An out-of-range index falls back to 0 even for an empty list: index 5 with 3 records
        // gives 0. The property is assigned only when the value differs.
        val validIndex = if (index < 0 || index >= records.value.records.size) 0 else index
        if (currentRecordIndex.value != validIndex) {
            currentRecordIndex.value = validIndex
        }
    }

    /**
     * currentIndex is only stored inside RecordsInfo; currentRecordIndex is left unchanged.
     */
    fun setRecords (records: List<IRecord>, currentIndex : Int) {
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

    private var _initialized = false
}
