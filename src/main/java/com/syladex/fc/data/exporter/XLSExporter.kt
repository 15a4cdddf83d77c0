/*
 * Writes the first base in mBases and its subcategories to one sheet of an XLSX workbook with
 * Apache POI. export first scans the whole tree to collect, for each language side, the elements
 * that fail the b_2.h0 test. It then writes rows using only those columns. Both passes share
 * validFields, so the scan must come first. A subcategory gets a bold header row prefixed with one
 * asterisk per nesting level.
 */
package com.syladex.fc.data.exporter

import U2.b_2
import app.util2.Logger as h_2
import a0.a_2
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.data.interfaces.IExporter
import com.syladex.fc.domain.interfaces.StreamHelper
import java.io.FileNotFoundException
import java.io.IOException
import java.util.TreeMap
import java.util.TreeSet
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import z2.d_2
import z2.j_2

class XLSExporter(private val streamHelper: StreamHelper): AbstractExporter() {
    /**
     * TreeSet and TreeMap sort these by declaration order, so columns always appear as WORD,
     * TRANSC, GENDER, SAMPLE.
     */
    enum class Element {
        WORD,
        TRANSC,
        GENDER,
        SAMPLE
    }

    /**
     * Scratch map from each element to the cell just created for it. It is cleared and rebuilt for
     * each language side of each row.
     */
    private val idToValid = TreeMap<Element, Cell>()
    private var _boldStyle: CellStyle? = null
    private val validFields =
        HashMap<j_2, MutableSet<Element>>()

    /**
     * Sets only ever grow, so an element kept for any one record becomes a column in every row.
     */
    private fun addAll(word: IWord, fields: MutableSet<Element>?) {
        for (it in Element.entries) {
            if (!b_2.h0(getElement(word, it))) {
                fields!!.add(it)
            }
        }
    }

    private fun detectsValidFields(category: IBase, parentLevel: Int = 0) {
        // Only the top-level call resets both sets; recursive calls pass a higher level and add to
        // them.
        if (parentLevel == 0) {
            validFields.clear()
            validFields[j_2.FIRST] = TreeSet()
            validFields[j_2.SECOND] = TreeSet()
        }
        for (i in 0 until category.recordSize) {
            val record = category.getRecord(i)
            val word1 = record.getWord(mFirstLanguageIndex)
            val word2 = record.getWord(mSecondLanguageIndex)
            addAll(word1, validFields[j_2.FIRST])
            addAll(word2, validFields[j_2.SECOND])
        }
        for (base in category.subCategories) {
            detectsValidFields(base, parentLevel + 1)
        }
    }

    // Returns the number of rows written for the category and its subcategories
    private fun exportCategory(category: IBase, sheet: Sheet, rowStart: Int = 0, parentLevel: Int = 0): Int {
        var rowIndex = rowStart
        var padding = b_2.J()
        // The root category gets no header row. At level 2 the name gets a "**" prefix and goes in
        // the WORD column of each side, and any other columns on that side stay blank.
        if (parentLevel > 0) {
            val row = sheet?.createRow(rowIndex)
            for (it in 0 until parentLevel) {
                padding += "*"
            }
            // colIndex keeps counting across both sides. With 2 FIRST elements, the SECOND side's
            // cells start at column 2.
            var colIndex = 0
            for (key in j_2.entries) {
                idToValid.clear()
                validFields[key]?.forEach {
                    val cell = row?.createCell(colIndex++)
                    idToValid[it] = cell!!
                }
                val name = padding + category.getName(key)
                validFields[key]?.forEach {
                    if (it == Element.WORD) {
                        idToValid[it]!!.setCellValue(name)
                        idToValid[it]!!.setCellStyle(_boldStyle)
                    }
                }
            }
            rowIndex++
        }
        for (i in 0 until category.recordSize) {
            val record = category.getRecord(i)
            val row = sheet.createRow(rowIndex++)
            var colIndex = 0
            for (key in j_2.entries) {
                idToValid.clear()
                validFields[key]?.forEach {
                    val cell = row.createCell(colIndex++)
                    idToValid[it] = cell
                }
                val word = record.getWord(if (key == j_2.FIRST) mFirstLanguageIndex else mSecondLanguageIndex)
                validFields[key]?.forEach {
                    val v: String = getElement(word, it) ?: b_2.J()
                    idToValid[it]!!.setCellValue(v)
                }
            }
        }
        for (base in category.subCategories) {
            // Each child returns its own row count, which moves rowIndex past it. For example, a
            // root with 3 records and one child with 2 records uses rows 0 to 2, puts the header
            // at row 3 and records at rows 4 and 5, and returns 6.
            rowIndex += exportCategory(base, sheet, rowIndex, parentLevel + 1)
        }
        return rowIndex - rowStart
    }

    private fun getElement(word: IWord, element: Element): String? {
        return when(element) {
            Element.WORD -> word.word
            Element.TRANSC -> word.transcription
            Element.SAMPLE -> word.sample
            Element.GENDER -> d_2.j(word.genders, true)
        }
    }

    private fun createBoldStyle(wb: Workbook): CellStyle {
        val style = wb.createCellStyle()
        val font = wb.createFont()
        font.fontName = "Arial"
        font.bold = true
        style.setFont(font)
        return style
    }

    @Throws(Exception::class)
    override fun export(file: a_2): IExporter.Result {
        try {
            val wb = XSSFWorkbook()
            // The style has to come from this workbook and exist before exportCategory applies it
            // to header cells.
            _boldStyle = createBoldStyle(wb)
            idToValid.clear()
            val base = mBases[0]
            val sheet = wb.createSheet()
            detectsValidFields(base)
            exportCategory(base, sheet)
            val out = streamHelper.getOutputStream(file)
            // A null stream is logged and reported as SOMETHING_GOES_WRONG; no file is written.
            if (out == null) {
                h_2.error("XLSExporter::export", Throwable("cannot create output stream by path " + file.j().path))
                return IExporter.Result.SOMETHING_GOES_WRONG
            }
            try {
                wb.write(out)
            } finally {
                out.close()
            }
        } catch (e: FileNotFoundException) {
            h_2.error("XLSExporter::export", e)
            return IExporter.Result.FILE_PERMISSION
        } catch (e: IOException) {
            h_2.error("XLSExporter::export", e)
            return IExporter.Result.FILE_WRONG
        } catch (e: Exception) {
            h_2.error("XLSExporter::export", e)
            return IExporter.Result.SOMETHING_GOES_WRONG
        }
        return IExporter.Result.DONE
    }

}
