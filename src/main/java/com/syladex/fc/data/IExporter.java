/*
 * Contract for writing data to a file: callers pass languages, bases and the database through the
 * setters before export, which reports the outcome as a RESULTS value.
 */
package com.syladex.fc.data;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IndexType;

import java.util.List;

public interface IExporter {
	enum RESULTS {
		DONE, FILE_PERMISSION, FILE_WRONG, NOT_ALL_PARAMETERS_SETTED
	}

	void setLanguages(IndexType first, IndexType second);

	void setBases(List<IBase> bases);

	void setEntireDatabase(IEntireDataBase entireDataBase);

	RESULTS export(String fileName) throws Exception;
}
