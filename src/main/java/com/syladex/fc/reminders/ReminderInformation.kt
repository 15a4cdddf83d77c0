/*
 * Bundles a target word, a native word and a record; both ids are read through the current record
 * on each access.
 */
package com.syladex.fc.reminders

import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord

class ReminderInformation(
    var targetWord: IWord,
    var nativeWord: IWord,
    var record: IRecord
) {
    val parentCategoryId: Int
        get() = record.parentCategory.id

    val recordId: Int
        get() = record.id
}
