/*
 * Loads a sheet, given as rows of cell values, into the inherited fileContent and columnNames
 * lists. Cells are read through SheetWrapper, which fills rows shorter than the widest row with
 * empty strings. Each cell then has its tabs, form feeds and non-breaking spaces turned into
 * spaces and is trimmed. Rows with fewer than two non-blank cells are dropped, and the first kept
 * row also becomes the column names. The file-based overload returns NONE without reading
 * anything.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing

import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter.Result
import app.util2.Logger
class GoogleSheetImporter : AbstractImporter() {

    companion object {
        private val _tabRegex = "\\t".toRegex()
        private val _formFeedRegex = "\\f".toRegex()
        private val _nbspRegex = "\u00A0".toRegex()
    }

    override fun close() {
        // nothing to do
    }

    override fun importContent(fileInformation: FileInformation): Result {
        return Result.NONE
    }

    override fun importContent(notEmptyCells: List<List<Any>>): Result {

        val wrapper = SheetWrapper(notEmptyCells)

        // Both lists are cleared first, so a repeated call replaces the earlier result instead of
        // appending to it.
        fileContent.clear()
        columnNames.clear()
        try {
            for (i in 0 until wrapper.size) {
                // Each row is widened to lineSize, so a row [a] in a sheet whose widest row has 3
                // cells gives [a, "", ""].
                val items = (0 until wrapper.lineSize).map { j ->
                    replaceAndShrinkInvisibleSpaces(wrapper.getCell(i, j))
                }
                val allBlank = items.all { it.isBlank() }
                if (items.isEmpty() || allBlank) {
                    continue
                }
                val notEmptyCount = items.count { it.isNotBlank() }
                // For example, ["x", "", ""] has a count of 1 and is skipped, while ["x", "y", ""]
                // is kept.
                if (notEmptyCount >= 2) {
                    fileContent.add(ArrayList(items))
                }
            }
            if (fileContent.isNotEmpty()) {
                // The header row is copied, not removed, so it also stays as the first entry of
                // fileContent.
                columnNames.addAll(fileContent[0])
            }
        } catch (ex: Exception) {
            // Any exception maps to FILE_WRONG_OR_CORRUPTED, and the lists keep the rows added
            // before the failure.
            Logger.getInstance().error("Cannot import sheet: ${ex.message}", ex)
            return Result.FILE_WRONG_OR_CORRUPTED
        }
        return Result.DONE
    }

    // Replaces tabs, form feeds and non-breaking spaces with spaces,
    // trimming spaces and control characters after each step.
    private fun replaceAndShrinkInvisibleSpaces(str: String): String {
        return str.replace(_tabRegex, " ")
            .trim { it <= ' ' }
            .replace(_formFeedRegex, " ")
            .trim { it <= ' ' }
            .replace(_nbspRegex, " ")
            .trim { it <= ' ' }

    }

}
