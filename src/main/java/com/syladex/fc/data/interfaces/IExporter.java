package com.syladex.fc.data.interfaces;

import a0.DbFile;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;

import java.util.List;

import z2.Language;

/**
 * Writes words, categories or the whole database to a file. The languages, database and bases are
 * set before export is called.
 */
public interface IExporter {
	public enum Result {
		DONE,
		/**
		 * Returned when the file cannot be written.
		 */
		FILE_PERMISSION, // permission to write file does not given
		FILE_WRONG,
		SOMETHING_GOES_WRONG, // something goes wrong during export
		NOT_ALL_PARAMETERS_SETTED
	}

	public Result export(DbFile file) throws Exception;
	
	public void setLanguages(Language firstFile, Language secondFile);
	public void setEntireDatabase(IEntireDataBase entireDatabase);
	public void setBases(List<IBase> bases);

}
