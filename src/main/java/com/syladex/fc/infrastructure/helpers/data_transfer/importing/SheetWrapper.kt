/*
 * Lets callers read any (row, column) of the raw rows as a string, and out-of-range positions give
 * an empty string. lineSize is the length of the longest row, or 0 when there are no rows.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing

internal class SheetWrapper(
    private val rawData: List<List<Any>>
) {

    /**
     * Computed on first access and then cached, so later changes to rawData are not reflected.
     */
    val lineSize: Int by lazy {
       rawData
            .maxOfOrNull { line ->
                line.size
            } ?: 0
    }

    fun getCell(row: Int, column: Int): String {
        return if (row >= 0 && row < rawData.size) {
            val items = rawData[row]
            if (column < items.size) {
                items[column].toString()
            } else {
                ""
            }
        } else {
            ""
        }
    }

    val size: Int
        get() {
            return rawData.size
        }
}
