/*
 * Declares the exporter contract: three setters supply the bases, the database and the language
 * order, then export writes to a DocumentFile and reports the outcome as a Result value or throws.
 */
package com.syladex.fc.infrastructure.helpers.data_transfer.exporting;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;

import androidx.documentfile.provider.DocumentFile;

import java.util.List;

import com.syladex.fc.base.sqlite.IndexType;

public interface IExporter {
	public enum Result {
		DONE,
		FILE_PERMISSION,
		FILE_WRONG,
		SOMETHING_GOES_WRONG,
		NOT_ALL_PARAMETERS_SETTED
	}

	void setBases(List<IBase> mBases);
    void setEntireDatabase(IEntireDataBase entireDataBase);
	void setLanguages(IndexType firstLanguage, IndexType secondLanguage);
	Result export(DocumentFile options) throws Exception;
}
