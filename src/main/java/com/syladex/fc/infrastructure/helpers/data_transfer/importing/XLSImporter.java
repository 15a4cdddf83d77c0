/*
 * Reads the first sheet of an .xls or .xlsx workbook into the inherited fileContent rows and the
 * columnNames header list. importContent(FileInformation) opens a stream through the StreamHelper
 * and picks importXLSFile or importXLSXFile by FileType. Both run the same two passes: the first
 * finds the widest row, the second turns each present row into that many trimmed strings via
 * getCellAsString. Both clear fileContent before reading, so each import replaces the previous
 * result.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.importing;

import com.syladex.fc.domain.enums.files.FileType;
import com.syladex.fc.domain.interfaces.StreamHelper;
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util2.Logger;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSImporter extends AbstractImporter {
    private final StreamHelper _streamHelper;

    public XLSImporter(StreamHelper streamHelper) {
        _streamHelper = streamHelper;
    }

    @SuppressWarnings("deprecation")
    private String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        // Returns null for a cell absent from the row, and "" if the row lookup throws
        // NullPointerException.
        Cell cell;
        try {
            cell = row.getCell(c);
            if (cell == null) {
                return null;
            }
        } catch (NullPointerException ex) {
            //ignore
            return "";
        }

        try {
            // Evaluating first means a formula cell yields its computed result rather than its
            // formula text, so =1+1 takes the NUMERIC branch.
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case BOOLEAN:
                    return "" + cellValue.getBooleanValue();
                case NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // The date check looks at the cell's format, not its value: a date-formatted
                    // cell is printed as dd/MM/yy with a two-digit year, while a plain number
                    // prints through double concatenation, so 42 becomes "42.0".
                    if (DateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
                        return formatter.format(DateUtil.getJavaDate(date));
                    } else {
                        return "" + numericValue;
                    }
                case STRING:
                    return "" + cellValue.getStringValue();
            }
        } catch (Exception e) {
            // Any failure while evaluating or formatting becomes null, which both import loops
            // store as "".
            return null;
        }

        // Reached for result types with no branch, such as an error value, so those cells import
        // as empty text.
        return "";
    }

    /**
     * Parses the stream as an HSSF workbook; the try-with-resources closes the workbook, while the
     * stream stays owned by importContent. On any exception it logs and returns
     * FILE_WRONG_OR_CORRUPTED, and fileContent may then hold rows read before the failure.
     */
    private Result importXLSFile(InputStream in) {
        fileContent.clear();
        try (HSSFWorkbook wb = new HSSFWorkbook(in)) {
            HSSFSheet sheet = wb.getSheetAt(0);
            HSSFRow row;

            // getLastRowNum is zero-based, hence +1. getLastCellNum is one past the last cell
            // index, so a row ending in column C (index 2) counts as 3 columns.
            int numberOfRows = sheet.getLastRowNum() + 1;
            int numberOfColumns = 0;
            for (int r = 0; r < numberOfRows; r++) {
                row = sheet.getRow(r);
                if (row != null) {
                    numberOfColumns = Math.max(numberOfColumns, row.getLastCellNum());
                }
            }

            HSSFFormulaEvaluator formulaEvaluator = (HSSFFormulaEvaluator) wb.getCreationHelper().createFormulaEvaluator();
            // The iterator yields only rows that exist in the sheet, so blank gaps between rows
            // add no entries.
            Iterator<Row> rowIter = sheet.rowIterator();
            while (rowIter.hasNext()) {
                row = (HSSFRow) rowIter.next();
                ArrayList<String> rowValues = new ArrayList<String>();

                // Each kept row is padded to numberOfColumns entries, so all rows in fileContent
                // have the same length.
                for (int count = 0; count < numberOfColumns; count++) {
                    if ((count < row.getFirstCellNum()) && (count > row.getLastCellNum())) {
                        rowValues.add("");
                        continue;
                    }
                    String value = getCellAsString(row, count, formulaEvaluator);
                    if (value != null) {
                        // replace any symbols from the group \t or \f to single space
                        value = replaceAndShrinkInvisibleSpaces(value);
                        // elimination a useless spaces from begin and end
                        value = value.trim();
                        rowValues.add(value);
                    } else {
                        rowValues.add("");
                    }
                }

                // Since every row has exactly numberOfColumns entries, this keeps all rows when
                // the widest row spans two or more columns. It drops all of them when the sheet is
                // one column wide, which leaves columnNames empty too.
                if (rowValues.size() >= 2) {
                    fileContent.add(rowValues);
                }
            }

            // The first kept row becomes the header and also stays as the first element of
            // fileContent.
            columnNames.clear();
            if (!fileContent.isEmpty()) {
                columnNames.addAll(fileContent.get(0));
            }
        } catch (Exception ioe) {
            Logger.logError("Error Import Base form : input file xls is wrong or doesn't exist", ioe);
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
        return Result.DONE;
    }

    /**
     * Same two passes as importXLSFile, but the stream is parsed as an XSSF workbook with an XSSF
     * evaluator.
     */
    private Result importXLSXFile(InputStream in) {
        fileContent.clear();
        try (XSSFWorkbook wb = new XSSFWorkbook(in)) {
            XSSFSheet sheet = wb.getSheetAt(0);
            XSSFRow row;

            int numberOfRows = sheet.getLastRowNum() + 1;
            int numberOfColumns = 0;
            for (int r = 0; r < numberOfRows; r++) {
                row = sheet.getRow(r);
                if (row != null) {
                    numberOfColumns = Math.max(numberOfColumns, row.getLastCellNum());
                }
            }

            XSSFFormulaEvaluator formulaEvaluator = (XSSFFormulaEvaluator) wb.getCreationHelper().createFormulaEvaluator();
            Iterator<Row> rowIter = sheet.rowIterator();
            while (rowIter.hasNext()) {
                row = (XSSFRow) rowIter.next();
                ArrayList<String> rowValues = new ArrayList<String>();

                for (int count = 0; count < numberOfColumns; count++) {
                    if ((count < row.getFirstCellNum()) && (count > row.getLastCellNum())) {
                        rowValues.add("");
                        continue;
                    }
                    String value = getCellAsString(row, count, formulaEvaluator);
                    if (value != null) {
                        // replace any symbols from the group \t or \f to single space
                        value = replaceAndShrinkInvisibleSpaces(value);
                        // elimination of a useless spaces from begin and end
                        value = value.trim();
                        rowValues.add(value);
                    }
                    else {
                        rowValues.add("");
                    }
                }

                if (rowValues.size() >= 2) {
                    fileContent.add(rowValues);
                }
            }

            columnNames.clear();
            if (!fileContent.isEmpty()) {
                columnNames.addAll(fileContent.get(0));
            }
        } catch (Exception ioe) {
            Logger.logError("Error Import Base form : input file xls is wrong or doesn't exist", ioe);
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
        return Result.DONE;
    }

    private String replaceAndShrinkInvisibleSpaces(String value) {
        // Each tab, form feed and non-breaking space is replaced one-for-one by a space, with a
        // trim after each step. Runs are not merged, so "a\t\tb" becomes "a  b".
        return value.replaceAll("\\t", " ").trim().//replace a tab symbol
                replaceAll("\\f", " ").trim().//replace a form feed symbol
                replaceAll("\u00A0", " ").trim(); //replace a non-breaking space symbol
    }

    @Override
    public Result importContent(List<List<Object>> data) throws Exception {
        // Ignores its argument and always returns NONE.
        return Result.NONE;
    }

    @Override
    public Result importContent(FileInformation fileToImport) {
        Result result = null;
        try {
            try (InputStream fin = _streamHelper.getInputStream(fileToImport)) {
                if (fin != null) {
                    // Any file type other than XLS is parsed as .xlsx.
                    if (fileToImport.getFileType().equals(FileType.XLS)) {
                        result = importXLSFile(fin);
                    } else {
                        result = importXLSXFile(fin);
                    }
                } else {
                    // A null stream leaves result null, so callers get null rather than
                    // FILE_WRONG_OR_CORRUPTED.
                    Logger.logError("XLSImporter::importContent", new Throwable("cannot import file, uri scheme: " + fileToImport.getUri().getScheme()));
                }
            }
        } catch (Exception exception) {
            Logger.logError("XLSImporter::importContent", exception);
        }
        // Also null when opening the stream throws; the exception is logged, not rethrown.
        return result;
    }

    @Override
    public void close() {

    }
}
