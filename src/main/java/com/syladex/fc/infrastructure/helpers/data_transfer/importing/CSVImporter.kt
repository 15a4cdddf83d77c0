/*
 * Imports a CSV file into the inherited fileContent and columnNames. importContent checks that the
 * file type is CSV and resolves the URI to a local File through the StreamHelper. importCSVFile
 * then guesses the separator, parses all rows with OpenCSV, normalizes whitespace in each cell and
 * keeps only non-blank rows with at least two cells. The first kept row also becomes the column
 * names. Returns null when the file can't be used, FILE_WRONG_OR_CORRUPTED when parsing fails, and
 * DONE otherwise.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing

import app.util2.Logger
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.LinkedList
import java.util.Locale
import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder

class CSVImporter(private val _streamHelper: StreamHelper) :
    AbstractImporter() {
    /**
     * Counts commas and semicolons over the first 5 non-blank lines and picks the more frequent
     * one. Ties, including none of either, give ';': for "a,b;c" there is 1 of each, so the result
     * is ';'.
     */
    private fun detectSeparator(file: File): Char {
        file.bufferedReader(Charsets.UTF_8).use { reader: BufferedReader ->
            val lines = reader.lineSequence()
                .filter { it.isNotBlank() }
                .take(5)
                .toList()

            val commas: Int = lines.sumOf { line: String ->
                line.count { ch: Char ->
                    ch == ','
                }
            }

            val semicolons: Int = lines.sumOf { line: String ->
                line.count { ch: Char ->
                    ch == ';'
                }
            }

            return if (commas > semicolons) ',' else ';'
        }
    }

    /**
     * result stays null if resolving or importing throws here, so callers get null both for a
     * rejected file and for such a failure.
     */
    override fun importContent(fileInformation: FileInformation): IImporter.Result? {
        var result: IImporter.Result? = null
        try {
            if (fileInformation.fileType != FileType.CSV) {
                Logger.logError("CSVImporter::importContent", Throwable("cannot import file, uri scheme: ${fileInformation.uri.scheme}"))
                return null
            }

            val resolvedFile = _streamHelper.uriToFile(fileInformation.uri) ?: return null
            // use releases the resolved file handle once the import has finished.
            resolvedFile.use {
                result = importCSVFile(it.file)
            }
        } catch (e: Exception) {
            Logger.logError("CSVImporter::importContent", e)
        }
        return result
    }

    /**
     * Cell lists are not imported by this class; the input is ignored and NONE is returned.
     */
    override fun importContent(notEmptyCells: List<List<Any>>): IImporter.Result {
        return IImporter.Result.NONE
    }

    private fun importCSVFile(file: File): IImporter.Result {
        try {
            val separator = detectSeparator(file)
            val reader = InputStreamReader(file.inputStream(), Charsets.UTF_8)
            val csvReader = CSVReaderBuilder(reader).withCSVParser(CSVParserBuilder().withSeparator(separator).build()).build()

            val rows = LinkedList<Array<String>>()
            csvReader.use {
                // Reads until peek reports no further record; use then closes the CSV reader.
                while (it.peek() != null) {
                    val values = it.readNext()
                    if (values != null) {
                        rows.add(values)
                    }
                }
            }

            // Clears the previous content so a new import replaces it rather than appending to it.
            fileContent.clear()
            rows.forEach fill@ { tokens ->
                if (!tokens.any { s: String -> !s.isBlank() }) {
                    return@fill
                }
                val cleaned = tokens.map { token: String ->
                    replaceAndShrinkInvisibleSpaces(token)
                }

                // Rows with a single cell are dropped; cleaning never changes the number of cells.
                if (cleaned.size >= 2) {
                    fileContent.add(ArrayList(cleaned))
                }
            }

            columnNames.clear()
            if (fileContent.isNotEmpty()) {
                // The header row stays in fileContent as well as being copied to columnNames.
                columnNames.addAll(fileContent[0])
            }

            return IImporter.Result.DONE
        } catch (e: Exception) {
            Logger.instance().log("Cannot import CSV file: " + e.message, e)
            return IImporter.Result.FILE_WRONG_OR_CORRUPTED
        }
    }

    private fun replaceAndShrinkInvisibleSpaces(str: String): String {
        return _nbspRegex.replace(
            _formFeedRegex.replace(
                _tabRegex.replace(str, " ").trim { it <= ' ' }, " "
            ).trim { it <= ' ' }, " "
        ).trim { it <= ' ' }
    }

    /**
     * No resources stay open between calls, because files and readers are closed inside the
     * import.
     */
    override fun close() {}

    companion object {
        /**
         * Patterns are compiled once and shared by all instances.
         */
        private val _tabRegex = Regex("\\t")
        private val _formFeedRegex = Regex("\\f")
        private val _nbspRegex = Regex("\u00A0")
    }
}
