/*
 * Turns a sheet's non-empty cell grid into the inherited fileContent rows and columnNames header.
 * SheetWrapper pads each row to the widest row with empty strings, every cell is cleaned of tabs,
 * form feeds and no-break spaces, rows with fewer than two non-blank cells are dropped, and the
 * first kept row becomes the header.
 */
package com.syladex.fc.data.importer

import app.util2.Logger
import com.syladex.fc.data.FileInformation
import com.syladex.fc.data.interfaces.IImporter

class GoogleSheetImporter() : AbstractImporter() {

  companion object {

    private val _tabRegex = "\\t".toRegex()
    private val _formFeedRegex = "\\f".toRegex()
    private val _nbspRegex = "\u00A0".toRegex() // &nbsp;
  }

  private fun replaceAndShrinkInvisibleSpaces(str: String): String {
    return str.replace(_tabRegex, " ").trim { it <= ' ' }
      .replace(_formFeedRegex, " ").trim { it <= ' ' }
      .replace(_nbspRegex, " ").trim { it <= ' ' }
  }

  override fun close() {
    // nothing
  }

  override fun importContent(fileInformation: FileInformation): IImporter.Result {
    // nothing
    return IImporter.Result.NONE
  }

  override fun importContent(notEmptyCells: List<List<Any>>): IImporter.Result {
    val sheetWrapper = SheetWrapper(notEmptyCells)
    // Both lists are cleared before the try, so a failure returns FILE_WRONG_OR_CORRUPTED with
    // only the rows added before the error.
    fileContent.clear()
    columnNames.clear()
    try {
      (0 until sheetWrapper.size).forEach { i ->
        val line = ((0 until sheetWrapper.lineSize).map { j -> replaceAndShrinkInvisibleSpaces(sheetWrapper.getCell(i, j)) })
        if (line.any { it.isNotBlank() } && (line.count { it.isNotBlank() } >= 2)) {
          fileContent.add(ArrayList(line))
        }
      }

      if (fileContent.isNotEmpty()) {
        columnNames.addAll(fileContent[0])
      }
    } catch (e: Exception) {
      Logger.getInstance().error("Cannot import sheet: ${e.message}", e)
      return IImporter.Result.FILE_WRONG_OR_CORRUPTED
    }
    return IImporter.Result.DONE
  }
}
