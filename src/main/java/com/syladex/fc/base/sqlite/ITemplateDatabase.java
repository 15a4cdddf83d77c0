package com.syladex.fc.base.sqlite;

import android.util.SparseArray;

import java.util.List;

import app.grammar.Language2;

public interface ITemplateDatabase {
	public SparseArray<Language2> getListOfLanguages();
	/**
	 * The target language id comes before the source id. Both are Integer, so the parameters
	 * accept null.
	 */
	public List<IBase> loadBases(Integer targetLanguageId, Integer sourceLanguageId);
	public void close();
	public boolean load();
}
