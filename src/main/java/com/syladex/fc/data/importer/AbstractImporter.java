/*
 * Supplies default answers for every importer accessor: the statistic, category, option and logger
 * getters return null, while column names and row content live in two lists that subclasses fill
 * and the getters hand back directly. setEntireDatabase stores the target database so subclasses
 * can consult it while importing.
 */
package com.syladex.fc.data.importer;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.data.interfaces.IImporter;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractImporter implements IImporter {

	/**
	 * Stays null until setEntireDatabase is called, so a subclass that reads it during import
	 * needs that call made first.
	 */
	protected IEntireDataBase mEntireDataBase = null;
	protected ArrayList<String> columnNames = new ArrayList<>();
	protected ArrayList<ArrayList<String>> fileContent = new ArrayList<>();
	
	
	public IBoxes getBoxes() {
		return null;
	}
	
	public List<IBase> getCategories()
	{
		return null;
	}
	
	public ArrayList<ArrayList<String>> getContent() {
		return this.fileContent;
	}

	public IGameOption getGameOption() {
		return null;
	}
	
	public ArrayList<String> getNameColumns() {
		return this.columnNames;
	}
	
	public IObjectActionLogger getObjectActionLogger()
	{
		return null;
	}

	public List<IUserStatisticItem> getUserStatistics() {
		return null;
	}
	
	public void setEntireDatabase(IEntireDataBase entireDataBase) {
		mEntireDataBase = entireDataBase;
	}
	
}
