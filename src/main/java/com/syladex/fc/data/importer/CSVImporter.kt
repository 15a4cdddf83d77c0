/*
 * Loads a CSV file given by URI into the inherited fileContent rows and columnNames header.
 * importContent resolves the URI to a file, then importCSVFile guesses the separator, reads all
 * records, cleans each cell and keeps rows of two or more columns, the first of which becomes the
 * header.
 */
package com.syladex.fc.data.importer

import app.util2.Logger
import com.syladex.fc.data.FileInformation
import com.syladex.fc.data.interfaces.IImporter
import com.syladex.fc.data.path.FileType
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.infrastructure.utils.ResolvedFile

import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReader
import com.opencsv.CSVReaderBuilder

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

class CSVImporter(
  private val _streamHelper: StreamHelper,
) : AbstractImporter() {

  companion object {

    private val _tabRegex = "\\t".toRegex()
    private val _formFeedRegex = "\\f".toRegex()
    private val _nbspRegex = "\u00A0".toRegex() // &nbsp;
  }

  override fun close() {
    // nothing
  }

  @Throws(FileNotFoundException::class)
  private fun detectSeparator(file: File): Char =
    file.bufferedReader().useLines { lines ->
      val nonEmptyLines = lines.filter { it.isNotBlank() }.take(5).toList()

      val commaCount = nonEmptyLines.sumOf { it.count { ch -> ch == ',' } }
      val semicolonCount = nonEmptyLines.sumOf { it.count { ch -> ch == ';' } }

      // ';' unless commas outnumber semicolons in the first non-blank lines
      when {
        // Ties, including no separators at all, pick ';': 4 commas and 4 semicolons give ';',
        // while 5 commas and 4 semicolons give ','.
        semicolonCount > commaCount || commaCount <= semicolonCount -> ';'
        else -> ','
      }
    }

  private fun importCSVFile(file: File): IImporter.Result {
    try {
      val separator = detectSeparator(file)

      val csvReader: CSVReader =
        CSVReaderBuilder(InputStreamReader(FileInputStream(file), Charsets.UTF_8))
          .withCSVParser(
            CSVParserBuilder()
              .withSeparator(separator)
              .build(),
          ).build()

      // readAll loads every record before use closes the reader, so the sequence still has its
      // data afterwards.
      val records: Sequence<Array<String>> =
        csvReader.use {
          it.readAll().asSequence()
        }

      // Old rows are cleared only after the whole file was read, so a read failure leaves the
      // earlier rows in place.
      fileContent.clear()
      records
        .filter { row -> row.any { it.isNotBlank() } }
        .map { row ->
          row.map { value -> replaceAndShrinkInvisibleSpaces(value) }
        }.forEach {
          // Counts columns, not non-blank cells, so a row like ["a", ""] is kept.
          if (it.size >= 2) {
            fileContent.add(it.toCollection(ArrayList()))
          }
        }

      columnNames.clear()
      if (fileContent.isNotEmpty()) {
        columnNames.addAll(fileContent[0])
      }
      return IImporter.Result.DONE
    } catch (e: Exception) {
      Logger.getInstance().error("Cannot import CSV file: ${e.message}", e)
    }
    return IImporter.Result.FILE_WRONG_OR_CORRUPTED
  }

  private fun replaceAndShrinkInvisibleSpaces(str: String): String {
    return str
      .replace(_tabRegex, " ")
      .trim { it <= ' ' }
      .replace(_formFeedRegex, " ")
      .trim { it <= ' ' }
      .replace(_nbspRegex, " ")
      .trim { it <= ' ' }
  }

  /**
   * Returns null for a non-CSV type, an unresolvable URI or an error outside the file read;
   * otherwise returns importCSVFile's result, where FILE_WRONG_OR_CORRUPTED covers read failures.
   */
  override fun importContent(fileInformation: FileInformation): IImporter.Result? {
    var result: IImporter.Result? = null
    try {
      if (fileInformation.fileType != FileType.CSV) {
        Logger.logError("CSVImporter::importContent", Throwable("cannot import file: ${fileInformation.uri}"))
        return null
      }
      val resolvedFile: ResolvedFile = _streamHelper.uriToFile(fileInformation.uri) ?: return null
      resolvedFile.use {
        result = importCSVFile(it.file)
      }
    } catch (e: Exception) {
      Logger.logError("CSVImporter::importContent", e)
    }
    return result
  }

  override fun importContent(notEmptyCells: List<List<Any>>): IImporter.Result {
    // nothing
    return IImporter.Result.NONE
  }
}
