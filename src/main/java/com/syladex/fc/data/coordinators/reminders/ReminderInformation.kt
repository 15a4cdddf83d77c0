/*
 * Holds a target word, a native word and their record. parentCategoryId and recordId are read from
 * the current record on each access, so reassigning record changes them.
 */
package com.syladex.fc.data.coordinators.reminders

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord

class ReminderInformation {
    var targetWord: IWord
    var nativeWord: IWord
    var record: IRecord

    val parentCategoryId: Int
        get() = record.parentCategory.id

    val recordId: Int
        get() = record.id

    constructor(targetWord: IWord, nativeWord: IWord, record: IRecord) {
        this.targetWord = targetWord
        this.nativeWord = nativeWord
        this.record = record
    }
}
