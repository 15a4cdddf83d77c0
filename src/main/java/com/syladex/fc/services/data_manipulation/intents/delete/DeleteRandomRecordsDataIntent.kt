/*
 * Carries records chosen for deletion through WorkManager Data, where each record may sit in a
 * different category. getData writes two parallel long arrays, holding record ids and their parent
 * ids at the same index. The Data constructor pairs them back up, looking up each parent by id and
 * then the record inside that parent.
 */
package com.syladex.fc.services.data_manipulation.intents.delete

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent
import androidx.work.Data as InputData

class DeleteRandomRecordsDataIntent : GeneralDataIntent {
    var records: List<IRecord> = emptyList(); private set

    companion object {
        const val RECORDS_PARENT_IDS = "RECORDS_PARENT_IDS"
        const val RECORDS_IDS = "RECORDS_IDS"
    }

    constructor(records: List<IRecord>) {
        this.records = records
    }

    constructor(data: InputData, entireDataBase: IEntireDataBase) {
        val parentCategoriesIDs = data.getLongArray(RECORDS_PARENT_IDS)?.toList() ?: emptyList()
        val recordsIDs = data.getLongArray(RECORDS_IDS)?.toList() ?: emptyList()
        // Missing parents stay as null so that indices keep matching recordsIDs
        val parentCategories = if (parentCategoriesIDs.isNotEmpty()) {
            parentCategoriesIDs.map {
                entireDataBase.getBaseById(it.toInt())
            }.toList()
        } else { emptyList() }

        // Both arrays must have the same length for the index pairing to hold; otherwise, or when
        // they are empty, records stays empty and isDataValid is false. For example, ids [5, 9]
        // with parents [2, 3] look up record 5 in base 2 and record 9 in base 3.
        if (recordsIDs.isNotEmpty() && parentCategoriesIDs.size == recordsIDs.size) {
            records = recordsIDs.indices.mapNotNull {
                parentCategories[it]?.getRecorById(recordsIDs[it].toInt())
            }.toList()
        }
    }

    /**
     * A record whose parent is null writes -1 in its parent slot, which keeps the two arrays the
     * same length.
     */
    override fun getData(): InputData {
        val data = mapOf(
            Pair(RECORDS_IDS, InputData.convertPrimitiveLongArray(records.map { it.id.toLong() }.toLongArray())),
            Pair(
                RECORDS_PARENT_IDS,
                InputData.convertPrimitiveLongArray(records.map {
                    (it.parent as IBase?)?.id?.toLong() ?: -1L }.toLongArray())
            ),
        )
        val inputData = InputData(data)
        InputData.toByteArrayInternal(inputData)
        return inputData
    }

    override fun isDataValid(): Boolean {
        return this.records.isEmpty() == false
    }
}
