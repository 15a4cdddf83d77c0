/*
 * Reads a ragged cell list as a grid: lineSize is the longest row's length, cached on first use
 * and 0 when there are no rows, and cells beyond a row's end or outside the rows read as "".
 */
package com.syladex.fc.data.importer

internal class SheetWrapper(
  private val rawData: List<List<Any>>,
) {
  val lineSize: Int by lazy {
    rawData.fold(null) { l: Int?, c: List<Any> ->
      if (l == null || l < c.size) {
        c.size
      } else {
        l
      }
    } ?: 0
  }

  fun getCell(
    row: Int,
    column: Int,
  ): String =
    if ((row >= 0) && (row < rawData.size)) {
      rawData[row].let { r ->
        if (column < r.size) r[column].toString() else ""
      }
    } else {
      ""
    }

  val size: Int
    get() = rawData.size
}
