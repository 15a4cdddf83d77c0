/*
 * Writes the first base's records into a new single-sheet Apache POI HSSF workbook and saves it to
 * fileName. Each record becomes one row of four cells: word and transcription in firstLanguage,
 * then word and transcription in secondLanguage. bases and both languages are inherited from
 * AbstractExporter. Only bases.get(0) is read, so an empty list throws an exception that the
 * catches here do not handle.
 */
package com.syladex.fc.data;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class XLSExporter extends AbstractExporter {



	@Override
	public RESULTS export(String fileName) throws Exception {
		try {
			// Create a workbook object
			Workbook workbook = new HSSFWorkbook();
			Sheet sheet = workbook.createSheet();
			IBase base = bases.get(0);
			for (int index = 0; index < base.getRecordSize(); index++)
			{
				IRecord record = base.getRecord(index);
				// The row index equals the record index, so there is no header row and record 0
				// lands in the first row.
				Row row = sheet.createRow(index);
				Cell cell1 = row.createCell(0);
				Cell cell2 = row.createCell(1);
				Cell cell3 = row.createCell(2);
				Cell cell4 = row.createCell(3);
				cell1.setCellValue(record.getWord(firstLanguage).getWord());
				cell2.setCellValue(record.getWord(firstLanguage).getTranscription());
				cell3.setCellValue(record.getWord(secondLanguage).getWord());
				cell4.setCellValue(record.getWord(secondLanguage).getTranscription());
			}


			FileOutputStream fos = null;

			// FileNotFoundException is caught before its superclass IOException, so failing to
			// open the file gives FILE_PERMISSION, while failures in write or close give
			// FILE_WRONG.
			fos = new FileOutputStream(fileName);
			try {
				workbook.write(fos);
			} finally {
				// Closes the stream even when workbook.write throws.
				fos.close();
			}

		} catch (FileNotFoundException e) {
			return RESULTS.FILE_PERMISSION;
		} catch (IOException e) {
			return RESULTS.FILE_WRONG;
		}

		return RESULTS.DONE;
	}

}
