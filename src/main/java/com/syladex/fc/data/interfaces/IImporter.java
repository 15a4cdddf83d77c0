/*
 * Contract shared by importers. importContent loads a file or a list of rows and reports a Result,
 * after which getNameColumns and getContent expose the parsed header and rows. Other getters
 * expose categories, boxes, game options and user statistics, and close releases whatever the
 * importer holds.
 */
package com.syladex.fc.data.interfaces;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.data.FileInformation;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;

import java.util.ArrayList;
import java.util.List;

public interface IImporter {
	public enum Result {
		NONE,
		DONE,
		FILE_WRONG_OR_CORRUPTED,
		NOT_ALL_PARAMETERS_SETTED
	}

	public Result importContent(FileInformation file) throws Exception;
	public Result importContent(List<List<Object>> data) throws Exception;
	public ArrayList<String> getNameColumns();
	public ArrayList<ArrayList<String>> getContent();
	public List<IBase> getCategories();
	public IObjectActionLogger getObjectActionLogger();
	public IBoxes getBoxes();
	public void setEntireDatabase(IEntireDataBase entireDatabase);
	public IGameOption getGameOption();
	public List<IUserStatisticItem> getUserStatistics();
	public void close();
}
