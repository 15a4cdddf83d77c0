/*
 * Callback that record-finding code uses to sort each found record into the current, should-repeat
 * or not-checked group.
 */
package com.syladex.fc.game.common.presenters

import com.syladex.fc.base.sqlite.IRecord

interface IGameBaseExtPresenterRecordAdder {
  fun addAsCurrentWord(record: IRecord)
  fun addAsShouldBeRepeated(record: IRecord)
  fun addAsNotCheckedRecord(record: IRecord)
}
