/*
 * Holds records to delete that may each belong to a different parent category. Two parallel arrays
 * carry them: the record ids and, at the same index, the id of each record's parent base. The g_2
 * constructor resolves each parent through IEntireDataBase and looks the record up inside that
 * parent.
 */
package com.syladex.fc.main.intents.delete

import androidx.work.g_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.main.intents.GeneralDataIntent

class DeleteRandomRecordsDataIntent: GeneralDataIntent {
    companion object {
        const val RECORDS_IDS = "RECORDS_IDS"
        const val RECORDS_PARENT_IDS = "RECORDS_PARENT_IDS"
    }

    var records: List<IRecord> = emptyList<IRecord>()
        private set

    constructor(records: List<IRecord>) : super() {
        this.records = records
    }

    constructor(data: g_2, entireDataBase: IEntireDataBase) : super() {
        val parentsLongList = data.k(RECORDS_PARENT_IDS)?.toList() ?: emptyList<Long>()
        val recordsLongList = data.k(RECORDS_IDS)?.toList() ?: emptyList<Long>()

        val parents = if (parentsLongList.isNotEmpty()) {
            // Using map rather than mapNotNull keeps a null in place of an unresolved parent, so
            // the indices still line up with recordsLongList.
            parentsLongList.map { entireDataBase.getBaseById(it.toInt()) }.toList()
        } else emptyList<IBase>()
        // Arrays of unequal length are rejected, leaving records empty.
        if (recordsLongList.isEmpty() || parentsLongList.size != recordsLongList.size) {
            return
        }

        // Record ids are paired with parent ids by position
        this.records = recordsLongList.indices.mapNotNull { index ->
            parents[index]?.getRecorById(recordsLongList[index].toInt())
        }.toList()
    }

    override fun getData(): g_2 {
        val builder = g_2.a_2()

        builder.f(RECORDS_IDS, this.records.map { it.id.toLong() }.toLongArray())
        // For records 5 and 9 under bases 2 and 3, the arrays are [5, 9] and [2, 3]. A record with
        // a null parent is written with parent id -1.
        builder.f(RECORDS_PARENT_IDS, this.records.map { (it.parent as IBase?)?.id?.toLong() ?: -1L }.toLongArray())

        return builder.a()
    }

    override fun isDataValid(): Boolean {
        return this.records.isNotEmpty()
    }
}
