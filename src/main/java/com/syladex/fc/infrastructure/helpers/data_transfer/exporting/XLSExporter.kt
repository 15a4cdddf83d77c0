/*
 * Builds an XLSX workbook with Apache POI from the categories in mBases and writes it to a
 * DocumentFile through the StreamHelper's output stream. Export runs in two passes over the same
 * category trees. detectsValidFields first records, for each language side, which Elements are
 * non-empty in any word, and exportCategory then writes a caption row per category, one row per
 * record and the rows of its subcategories. The columns come from that per-side field set, with
 * the FIRST side's fields first and then the SECOND side's, so the first pass must finish before
 * any row is written.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.exporting

import app.grammar.Gender
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.*
import app.util2.Logger
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.domain.interfaces.StreamHelper
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.util.HashMap
import java.util.TreeMap
import java.util.TreeSet
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.Font
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class XLSExporter(private val _streamHelper: StreamHelper, private val _log: Logger) : AbstractExporter() {
    /**
     * Per language side, the Elements that hold text in at least one word anywhere in the export;
     * a field is a column only if it is in this set.
     */
    private val validFields: HashMap<LanguageSide, MutableSet<Element>> = HashMap<LanguageSide, MutableSet<Element>>()
    /**
     * Created from the current workbook in export, because a POI cell style can only be used in
     * the workbook that made it.
     */
    private var _boldStyle: CellStyle? = null
    /**
     * Scratch map from Element to the cell just created for it in the current row; it is cleared
     * before each language side.
     */
    private val idToValid = TreeMap<Element, Cell>()

    /**
     * Adds every Element whose value in this word is non-empty to the set; the set must exist,
     * which detectsValidFields guarantees for both sides.
     */
    private fun addAll(word: IWord, fields: MutableSet<Element>?) {
        for (element in Element.entries) {
            if (!getElement(word, element).isEmptyString()) {
                fields!!.add(element)
            }
        }
    }

    /**
     * Bold Arial style used for category caption cells.
     */
    private fun createBoldStyle(wb: Workbook): CellStyle {
        val cs = wb.createCellStyle()
        val font: Font = wb.createFont()
        font.fontName = "Arial"
        font.bold = true
        cs.setFont(font)
        return cs
    }

    /**
     * Resets both sides to fresh TreeSets so fields from an earlier export don't carry over;
     * TreeSet keeps Elements in enum order and ignores duplicates.
     */
    private fun detectsValidFields(categories: List<IBase>) {
        validFields.clear()
        validFields.put(LanguageSide.FIRST, TreeSet())
        validFields.put(LanguageSide.SECOND, TreeSet())

        for (base in categories) {
            detectsValidFields(base)
        }
    }

    /**
     * Each top-level category starts on the row after everything written for the previous one, so
     * the returned row counts are added up to get the next start row.
     */
    private fun exportCategories(categories: List<IBase>, sheet: Sheet) {
        var exportedRows = 0

        for (base in categories) {
            exportedRows += exportCategory(base, sheet, exportedRows, 0)
        }
    }

    /**
     * Writes one category subtree starting at rowStart and returns how many rows it used: 1
     * caption row, plus its records, plus all descendants' rows. For example, a top-level category
     * with 2 records and one child with 1 record uses rows 0 to 2 itself, and the child starts at
     * row 3 with caption "*" plus its name, giving a total of 5.
     */
    private fun exportCategory(category: IBase, sheet: Sheet, rowStart: Int = 0, parentLevel: Int = 0): Int {
        val Level = parentLevel
        var exportedRows = 0
        var cellP = 0
        var row: Row?
        var str: String? = null

        // Top-level caption is "#" plus the category name, one per language side.
        if (Level == 0) {
            row = sheet.createRow(rowStart)
            exportedRows = 1

            for (idx in LanguageSide.entries) {
                idToValid.clear()
                val fields = validFields[idx]

                if (fields != null) {
                    // cellP is not reset between sides, so the SECOND side's cells continue to the
                    // right of the FIRST side's.
                    for (field in fields) {
                        idToValid.put(field, row.createCell(cellP))
                        ++cellP
                    }
                }
                str = "#" + category.getName(idx)

                // Only the WORD column gets the caption and bold style; the other field cells of
                // the row are created empty. If WORD is not a valid field for a side, that side
                // gets no caption text.
                if (fields != null) {
                    for (v in fields) {
                        if (v == Element.WORD) {
                            idToValid.getValue(v).setCellValue(str)
                            idToValid.getValue(v).setCellStyle(_boldStyle)
                        }
                    }
                }
            }
        } else {
            if (Level <= 0) {
                exportedRows = 0
            } else {
                row = sheet.createRow(rowStart)
                exportedRows = 1
                str = ""

                // one "*" per nesting level in front of the subcategory name
                for (i in 0 until Level) {
                    str = str + "*"
                }
                var cellI = 0

                for (idx in LanguageSide.entries) {
                    idToValid.clear()
                    val fields = validFields[idx]

                    if (fields != null) {
                        for (field in fields) {
                            idToValid.put(field, row.createCell(cellI))
                            cellI++
                        }
                    }
                    val caption = str + category.getName(idx)

                    if (fields != null) {
                        for (v in fields) {
                            if (v == Element.WORD) {
                                idToValid.getValue(v).setCellValue(caption)
                                idToValid.getValue(v).setCellStyle(_boldStyle)
                            }
                        }
                    }
                }
            }
        }

        val size = category.recordSize

        // Each record becomes one row below the caption, with cells laid out exactly as in the
        // caption row.
        for (rIndex in 0 until size) {
            val record = category.getRecord(rIndex)
            row = sheet.createRow(exportedRows + rowStart)
            cellP = 0
            ++exportedRows
            var cellI = cellP

            for (idx in LanguageSide.entries) {
                idToValid.clear()
                val fields = validFields[idx]

                if (fields != null) {
                    for (field in fields) {
                        idToValid.put(field, row.createCell(cellI))
                        ++cellI
                    }
                }
                // Picks the word for this side using the language indexes set on the exporter. A
                // missing word fails the !! below and ends the export in the generic catch.
                val word = record.getWord(if (idx == LanguageSide.FIRST) mFirstLanguageIndex else mSecondLanguageIndex)

                if (fields != null) {
                    for (v in fields) {
                        // Null element values are written as empty strings.
                        val value = getElement(word!!, v) ?: ""
                        idToValid.getValue(v).setCellValue(value)
                    }
                }
            }
        }

        // Children are written after all of this category's records, one level deeper, starting
        // right after the rows used so far.
        for (child in category.subCategories) {
            exportedRows += exportCategory(child!!, sheet, exportedRows + rowStart, Level + 1)
        }
        return exportedRows
    }

    /**
     * Maps an Element to the word's text; GENDER is the word's genders joined by
     * Gender.joinValues.
     */
    private fun getElement(word: IWord, element: Element): String? {
        return when (element) {
            Element.WORD -> word.word
            Element.TRANSC -> word.transcription
            Element.SAMPLE -> word.sample
            Element.GENDER -> Gender.joinValues(word.genders, true)
        }
    }

    /**
     * Returns DONE only after the workbook is written; each failure is logged and mapped to a
     * result code.
     */
    override fun export(file: DocumentFile): IExporter.Result {
        try {
            val wb: Workbook = XSSFWorkbook()
            _boldStyle = createBoldStyle(wb)
            idToValid.clear()

            val sheet = wb.createSheet()
            // Must run before exportCategories, which relies on validFields for both sides.
            detectsValidFields(mBases!!)
            exportCategories(mBases!!, sheet)

            // The whole workbook is built in memory before the output stream is opened; a null
            // stream means nothing is written.
            val fileStream: OutputStream? = _streamHelper.getOutputStream(file)
            if (fileStream == null) {
                _log.log("XLSExporter::export", Throwable("cannot create output stream, uri scheme: ${file.uri.scheme}"))
                return IExporter.Result.SOMETHING_GOES_WRONG
            }

            // use closes the stream after writing, even if write throws.
            fileStream.use { wb.write(it) }
        } catch (e: FileNotFoundException) {
            _log.log("XLSExporter::export", e)
            return IExporter.Result.FILE_PERMISSION
        } catch (e: IOException) {
            _log.log("XLSExporter::export", e)
            return IExporter.Result.FILE_WRONG
        } catch (e: Exception) {
            _log.log("XLSExporter::export", e)
            return IExporter.Result.SOMETHING_GOES_WRONG
        }
        return IExporter.Result.DONE
    }

    /**
     * Recursively scans every record of this category and its subcategories and adds both sides'
     * non-empty fields.
     */
    private fun detectsValidFields(category: IBase, parentLevel: Int = 0) {
        val size = category.recordSize

        for (i in 0 until size) {
            val record = category.getRecord(i)
            val wordFirst: IWord? = record.getWord(mFirstLanguageIndex)
            val wordSecond: IWord? = record.getWord(mSecondLanguageIndex)
            addAll(wordFirst!!, validFields[LanguageSide.FIRST])
            addAll(wordSecond!!, validFields[LanguageSide.SECOND])
        }

        for (child in category.subCategories) {
            detectsValidFields(child!!, parentLevel + 1)
        }
    }
    /**
     * Declaration order sets the column order within each side, because validFields uses TreeSets:
     * WORD, TRANSC, GENDER, SAMPLE.
     */
    enum class Element {
        WORD,
        TRANSC,
        GENDER,
        SAMPLE
    }
}
