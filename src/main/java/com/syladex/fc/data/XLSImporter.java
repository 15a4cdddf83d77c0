/*
 * Reads the first sheet of an XLS workbook into rows of trimmed strings, with every row padded to
 * the widest row's cell count. getContent returns these rows, and getNameColumns returns a copy of
 * the first kept row as column names. Both lists stay empty until importContent succeeds, and a
 * successful call replaces earlier results. getCellAsString turns each cell into text, evaluating
 * formulas and formatting dates.
 */
package com.syladex.fc.data;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

public class XLSImporter implements IImporter {
    private long columnNumber = 0;
    private ArrayList<String> columnNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> fileContent = new ArrayList<ArrayList<String>>();
    private String fileName;

    /**
     * Returns null for an absent cell, which the caller turns into "". Formulas are evaluated to
     * their result type. Numbers are concatenated as doubles, so 5 becomes "5.0". Blank and error
     * results, and any NullPointerException, give "".
     */
    private String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        String value;
        try {
            Cell cell = row.getCell(c);
            if (cell == null)
                return null;
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = "" + cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // Numeric cells with a date format are rendered as dd/MM/yy instead of the
                    // serial number.
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yy");
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    } else {
                        value = "" + numericValue;
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = "" + cellValue.getStringValue();
                    break;
                default:
                    value = "";
            }
        } catch (NullPointerException e) {
            value = "";
        }
        return value;
    }

    @Override
    public ArrayList<ArrayList<String>> getContent() {
        return fileContent;
    }

    @Override
    public ArrayList<String> getNameColumns() {
        return columnNames;
    }


    @Override
    public RESULTS importContent(String name) throws Exception {
        // null means the import finished; a missing file or any exception while reading gives
        // FILE_WRONG_OR_CORRUPTED.
        RESULTS result = RESULTS.FILE_WRONG_OR_CORRUPTED;
        fileName = name;
        File file = new File(name);
        if (file.exists()) {
            try {
                // Get the workbook object for XLS file
                FileInputStream fis = new FileInputStream(file);
                // The content is cleared only after the file opens, so a missing file leaves
                // earlier content in place.
                fileContent.clear();

                HSSFWorkbook workbook = new HSSFWorkbook(fis);
                HSSFSheet sheet = workbook.getSheetAt(0);
                // The first pass finds the widest row. getLastCellNum is one past the last cell
                // index, so a row filled from A to C counts 3.
                int numRows = sheet.getLastRowNum();
                int maxNumCells = 0;
                for (int r = sheet.getFirstRowNum(); r <= numRows; r++) {
                    HSSFRow row = sheet.getRow(r);
                    if (row != null)
                        maxNumCells = Math.max(maxNumCells, row.getLastCellNum());
                }
                FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
                // Iterate through each rows from first sheet
                Iterator<Row> rowIterator = sheet.rowIterator();
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    row.getPhysicalNumberOfCells();
                    ArrayList<String> arrayRow = new ArrayList<String>();
                    // Every row is walked over the same maxNumCells indices, so short rows are
                    // padded with "" and all kept rows have equal length.
                    for (int cellN = 0; cellN < maxNumCells; cellN++) {
                        if (cellN < row.getFirstCellNum() && cellN > row.getLastCellNum())
                            arrayRow.add("");
                        else {
                            String value = getCellAsString(row, cellN, formulaEvaluator);
                            if (value != null) {
                                arrayRow.add(value.trim());
                            } else {
                                arrayRow.add("");
                            }
                        }
                    }
                    // All rows share one length, so this drops every row only when the widest row
                    // has fewer than two cells. For example, a one-column sheet yields no content.
                    if (arrayRow.size() >= 2) fileContent.add(arrayRow);
                }
                columnNumber = fileContent.size() == 0 ? 0 : fileContent.get(0).size();
                columnNames.clear();
                // The first kept row becomes the column names but also stays in fileContent.
                if (fileContent.size() > 0)
                    columnNames.addAll(fileContent.get(0));
                result = null;
            } catch (Exception ex) {
                result = RESULTS.FILE_WRONG_OR_CORRUPTED;
            }

        }
        return result;
    }
}
