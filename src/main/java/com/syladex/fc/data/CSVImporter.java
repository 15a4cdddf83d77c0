/*
 * Reads a delimited text file into a header row and data rows. importContent first probes the file
 * with findSeparator, then reopens it with the chosen separator. It takes the first row with at
 * least two non-blank fields as the header and stores that row and every following row at least as
 * long as the header. Results stay in the instance until the next import and are read back through
 * the two getters.
 */
package com.syladex.fc.data;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CSVImporter implements IImporter {
	private long columnNumber = 0;
	private ArrayList<String> columnNames = new ArrayList<String>();
	private ArrayList<ArrayList<String>> fileContent = new ArrayList<ArrayList<String>>();
	private String fileName;

	public CSVImporter() {

	}

	private Character findSeparator()
	{
		Character ret = null;
		String variants = ",;\t";
		CSVReader reader=null;
		int i;
		try {
			// Tries comma, semicolon, then tab, each with a fresh reader, and keeps the first
			// whose first line splits into more than one field. For a first line a;b;c, comma
			// yields one field and semicolon yields three, so ';' is returned.
			for (i=0;i<variants.length();)
			{
				reader = new CSVReader(new FileReader(fileName), variants.charAt(i), '\"', 0);
				String[] nextLine;
				nextLine = reader.readNext();
				if (nextLine != null && nextLine.length>1) break;
				else {
                    Log.i("", variants.charAt(i)
                            + "delimiter is wrong, try to find better one");
                    reader.close();
                    i++;
                }
			}
			if (reader!=null) reader.close();
			// i equals the length only when no candidate worked, which leaves the result null.
			if (i<variants.length()) ret = Character.valueOf(variants.charAt(i));
		} catch (IOException e) {
			try {
				if (reader!=null) reader.close();
			} catch (Exception ignored) {
			}
			return null;
		}
		return ret;
	}
	private int getNumberValidFields(ArrayList<String> input) {
		int ret = 0;
		if (input!=null) {
			for (String i :input) {
				if (!i.trim().isEmpty()) ret++;
			}
		}
		return ret;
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
	public RESULTS importContent(String fileNameParam) throws Exception {
		fileName = fileNameParam;
		File exportFile = new File(fileName);
		RESULTS ret = RESULTS.DONE;
		if (exportFile.exists()) {
			CSVReader reader;
			try {
				Character separator = findSeparator();
				if (separator==null) return RESULTS.FILE_WRONG_OR_CORRUPTED;
				reader = new CSVReader(new FileReader(fileName),separator, '\"', 0);
				ArrayList<String> nextLine;
				nextLine = reader.readNextShrinked();
				while (nextLine != null) {
					// Skips leading lines with fewer than two non-blank fields, such as a title
					// line or blank lines.
					if (getNumberValidFields(nextLine)<2) {
						nextLine = reader.readNextShrinked();
					} else break;
				}
				if (nextLine != null) {
					columnNumber = nextLine.size();
					columnNames.clear();
					columnNames.addAll(nextLine);
				}
				else {
					reader.close();
					return RESULTS.FILE_WRONG_OR_CORRUPTED;
				}
				fileContent.clear();

				// The loop starts with the header itself, so the header is also stored as the
				// first content row. Rows shorter than the header are dropped.
				do {
					if (nextLine.size() >= columnNumber) {
						fileContent.add(nextLine);
					}
					nextLine = reader.readNextShrinked();
				} while (nextLine != null);
				reader.close();

			} catch (IOException e) {
				return RESULTS.FILE_WRONG_OR_CORRUPTED;
			}
		} else {
			ret = RESULTS.FILE_WRONG_OR_CORRUPTED;
		}
		return ret;
	}
}
