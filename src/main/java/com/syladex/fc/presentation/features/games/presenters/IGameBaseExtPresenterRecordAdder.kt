/*
 * A callback through which a record search files each record as current, not checked, or to be
 * repeated first.
 */
package com.syladex.fc.presentation.features.games.presenters

import com.syladex.fc.base.sqlite.IRecord

interface IGameBaseExtPresenterRecordAdder {
    fun addAsCurrentWord(record: IRecord)

    fun addAsNotCheckedRecord(record: IRecord)

    fun addAsShouldBeRepeated(record: IRecord)
}
