/*
 * Reads the first sheet of an Excel workbook into the inherited fileContent rows and columnNames,
 * using the legacy binary parser or the XML-based one depending on the file type. importContent
 * opens the stream from the StreamHelper and hands it to importXLSFile or importXLSXFile. Both
 * first scan every row to find the widest one. They then turn each cell into text with
 * getCellAsString, clean it with replaceAndShrinkInvisibleSpaces and trim it, padding each row to
 * that width. The first stored row becomes the column names.
 */
package com.syladex.fc.data.importer;

import app.util2.Logger;

import com.syladex.fc.data.FileInformation;
import com.syladex.fc.data.interfaces.IImporter;
import com.syladex.fc.data.path.FileType;
import com.syladex.fc.domain.interfaces.StreamHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Supplies the input stream for a FileInformation; importContent closes the stream it returns.
     */
    private final StreamHelper _streamHelper;
    public XLSImporter(StreamHelper streamHelper) {
        _streamHelper = streamHelper;
    }

    /**
     * Evaluates the cell before reading it, so a formula cell yields its computed result rather
     * than the formula text. Returns null for a missing cell or when evaluation throws, and an
     * empty string for blank or error results; callers turn null into an empty string.
     */
    private String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        String value = null;
        Cell cell;
        try {
            cell = row.getCell(c);
            if (cell == null)
                return value;
        } catch (NullPointerException e) {/* just in case row.getCell(c) returns a nullpointer*/
            return "";
        }
        //check the cell type and format accordingly
        try {
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellTypeEnum()) {
                case NUMERIC:
                    // A plain number keeps Java's double text, so 42 becomes "42.0".
                    value = "" + cellValue.getNumberValue();
                    // A date-formatted cell is shown as day/month/two-digit year instead of its
                    // raw serial number.
                    if (DateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yy");
                        value = formatter.format(DateUtil.getJavaDate(date));
                    }
                    break;
                case STRING:
                    value = "" + cellValue.getStringValue();
                    break;
                case BOOLEAN:
                    value = "" + cellValue.getBooleanValue();
                    break;
                default:
                    value = "";
                    break;
            }
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    private IImporter.Result importXLSFile(InputStream fileInputStream) {
        try {
            // Clearing first means a repeated import replaces the previous rows instead of
            // appending to them.
            fileContent.clear();

            try (HSSFWorkbook workbook = new HSSFWorkbook(fileInputStream)) {
            HSSFSheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based, so one is added to reach every index; rows that do not
            // exist come back null and are skipped.
            int numOfRows = sheet.getLastRowNum() + 1;
            int maxCells = 0;
            for(int r = 0; r < numOfRows; r++) {
                HSSFRow row = sheet.getRow(r);
                if( row != null) {
                    // getLastCellNum is one past the last cell index, so it equals the column
                    // count. For example, rows ending at indexes 2 and 4 give 3 and 5, so maxCells
                    // is 5 and every row is padded to five entries.
                    maxCells = Math.max(maxCells, row.getLastCellNum());
                }
            }
            HSSFFormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
            // The sheet iterator visits only rows that exist in the file, so wholly absent rows
            // never reach fileContent.
            for (Row row : sheet) {
                ArrayList<String> arr = new ArrayList<>();
                for (int c = 0; c < maxCells; c++) {
                    if (c < row.getFirstCellNum() && c > row.getLastCellNum())
                        arr.add("");
                    else {
                        String value = getCellAsString(row, c, formulaEvaluator);
                        if ( value != null ) {
                            arr.add(replaceAndShrinkInvisibleSpaces(value).trim());
                        } else
                            arr.add("");
                    }
                }
                // Every row holds exactly maxCells entries, so all rows are kept when the widest
                // row has two or more columns and none are kept for a single-column sheet.
                if (arr.size() >= 2) {
                    fileContent.add(arr);
                }
            }
            this.columnNames.clear();
            // The first kept row serves as the header and also stays as the first element of the
            // content.
            if (fileContent.isEmpty() == false)
                this.columnNames.addAll(fileContent.get(0));
            }
        } catch (Exception e) {
            Logger2.error("Error Import Base form : input file xls is wrong or doesn't exist", e);
            // Any read or parse failure, including a stream that is not an Excel file, is reported
            // as FILE_WRONG_OR_CORRUPTED.
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
        return IImporter.Result.DONE;
    }

    /**
     * Same steps as importXLSFile, but for the XML-based .xlsx format through the XSSF classes;
     * change both together so the two formats keep producing the same rows.
     */
    private IImporter.Result importXLSXFile(InputStream fileInputStream) {
        try {
            fileContent.clear();

            try (XSSFWorkbook workbook = new XSSFWorkbook(fileInputStream)) {
            XSSFSheet sheet = workbook.getSheetAt(0);
            int numOfRows = sheet.getLastRowNum() + 1;
            int maxCells = 0;
            for(int r = 0; r < numOfRows; r++) {
                XSSFRow row = sheet.getRow(r);
                if( row != null) {
                    maxCells = Math.max(maxCells, row.getLastCellNum());
                }
            }
            XSSFFormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (Row row : sheet) {
                ArrayList<String> arr = new ArrayList<>();
                for (int c = 0; c < maxCells; c++) {
                    if (c < row.getFirstCellNum() && c > row.getLastCellNum())
                        arr.add("");
                    else {
                        String value = getCellAsString(row, c, formulaEvaluator);
                        if ( value != null ) {
                            arr.add(replaceAndShrinkInvisibleSpaces(value).trim());
                        } else
                            arr.add("");
                    }
                }
                if (arr.size() >= 2) {
                    fileContent.add(arr);
                }
            }
            this.columnNames.clear();
            if (fileContent.isEmpty() == false)
                this.columnNames.addAll(fileContent.get(0));
            }
        } catch (Exception e) {
            Logger2.error("Error Import Base form : input file xls is wrong or doesn't exist", e);
            return Result.FILE_WRONG_OR_CORRUPTED;
        }
        return Result.DONE;
    }

    /**
     * Replaces tabs, form feeds and non-breaking spaces with ordinary spaces, trimming after each
     * pass, so tab, A, non-breaking space becomes "A"; runs of inner spaces are left as they are.
     */
    private String replaceAndShrinkInvisibleSpaces(String input) {
        return input
                .replaceAll("\\t", " ")
                .trim()
                .replaceAll("\\f", " ")
                .trim()
                .replaceAll("\u00A0", " ")
                .trim();
    }

    @Override
    public void close() {
    }

    /**
     * Any file type other than XLS is parsed as .xlsx. The result stays null when the helper
     * returns no stream or when opening or closing the stream throws, because those errors are
     * only logged.
     */
    @Override
    public Result importContent(FileInformation fileInformation) throws Exception {
        Result result = null;
        try {
            try (InputStream fileInputStream = this._streamHelper.getInputStream(fileInformation)) {
                if (fileInputStream != null) {
                    if (fileInformation.getFileType().equals(FileType.XLS))
                        result = importXLSFile(fileInputStream);
                    else
                        result = importXLSXFile(fileInputStream);
                } else {
                    Logger2.error("XLSImporter::importContent", new Throwable("cannot import file: " + fileInformation.getUri().toString()));
                }
            }
        } catch (Exception e) {
            Logger2.error("XLSImporter::importContent", e);
        }
        return result;
    }

    /**
     * Import here works only from files, so in-memory rows are not read and NONE is returned.
     */
    @Override
    public Result importContent(List<List<Object>> data) throws Exception {
        return Result.NONE;
    }
}
