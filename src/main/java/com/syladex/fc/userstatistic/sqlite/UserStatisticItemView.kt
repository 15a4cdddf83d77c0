/*
 * Presents the items that several devices recorded for one day as a single item. Answers and
 * elapsed times are summed over the devices. Record ids are joined into one set with no
 * duplicates.
 */
package com.syladex.fc.userstatistic.sqlite

import app.grammar.LanguagePair2 as LanguagePair
import app.util2.currentDate
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class UserStatisticItemView : IUserStatisticItemView {
    private var _items: MutableMap<String, IUserStatisticItem> = mutableMapOf()
    private val _records: MutableSet<Int> = mutableSetOf()

    fun addItem(deviceId: String, item: IUserStatisticItem) {
        // A second item for the same device replaces the first.
        _items[deviceId] = item
    }

    override fun getAnswers(type: ANSWERS_TYPE, pair: LanguagePair?): Int {
        var answers = 0
        _items.values.forEach { item ->
            answers += item.getAnswers(type, pair)
        }
        return answers
    }

    override fun getDateInMillis(): Long {
        val uItem = _items.values.firstOrNull()
        // Takes the date from any item, since every item in a view shares one day. With no items
        // it falls back to the current date.
        return uItem?.dateInMillis ?: currentDate().time
    }

    override fun getElapsedTimeInMillis(type: TIME_TYPE, pair: LanguagePair?): Long {
        var time: Long = 0
        _items.values.forEach { item ->
            time += item.getElapsedTimeInMillis(type, pair)
        }
        return time
    }

    override fun getRecordsFor(status: STATUS, pair: LanguagePair?): Set<Int> {
        // The set is reused, so a result returned earlier is cleared and refilled by the next
        // call.
        _records.clear()
        _items.values.forEach { item ->
            _records.addAll(item.getRecordsFor(status, pair))
        }
        return _records
    }
}
