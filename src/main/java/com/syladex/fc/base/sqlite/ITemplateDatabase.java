/*
 * Supplies available languages and category lists selected by target and source language ids, plus
 * load and close calls.
 */
package com.syladex.fc.base.sqlite;

import android.util.SparseArray;

import java.util.List;

import com.syladex.core.languages.LanguageType;

public interface ITemplateDatabase {
	public SparseArray<LanguageType> getListOfLanguages();
	public List<IBase> loadBases(Integer targetLanguageId, Integer sourceLanguageId);
	public void close();
	public boolean load();
}
