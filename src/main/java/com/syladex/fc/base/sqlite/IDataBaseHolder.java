package com.syladex.fc.base.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Common base of every persisted object in the hierarchy. It adds the database link, the parent
 * link and row counters to id, UUID and change tracking.
 */
public interface IDataBaseHolder extends IId, IUUID, IParent, IChangeable {
	/**
	 * <p>Method which returns {@link IEntireDataBase} bases which have word into current {@link IRecord record}.</p>
	 */
	public IEntireDataBase getEntireDataBase();

	/**
	 * <p>Method which returns {@link IDataBaseHolder} object which has {@link IEntireDataBase} parent .</p>
	 */
	public IDataBaseHolder getParentHolder();
	
	/**
	 * <p>Method returns {@link IObjectActionLogger}.</p>
	 */
	public IObjectActionLogger getObjectActionLogger();
	
	/**
	 * <p>Method which returns parent bound to all levels of hierarchy: Category -> Category, Category -> {@link IRecord record}, Record -> {@link IWord word}, Category -> {@link IEntireDataBase}.
	 * {@link IEntireDataBase} isn't need to return parent, because {@link IEntireDataBase} object is root of hierarchy.
	 * All classes should register to {@link IParent parent} object own {@link IParent state} interface by invoking {@link IDataBaseHolder#setParent(IParent)}, whereby update received information.</p>
	 */
	public IParent getParent();

	/**
	 * <p>Method sets parent of current class.</p>
	 * @param parent
	 */
	public void setParent(IParent parent);

	/**
	 * Copies state from another holder. This interface does not fix the meaning of copyParameter,
	 * so check the implementation before passing a value.
	 */
	public void set(IDataBaseHolder dataBase, int copyParameter);

	/**
	 * General form of the media, user statistic and object action counters below. It takes any
	 * table name as a plain string.
	 */
	long getTotalRowsCount(String table);


	/**
	 * <p>Method which returns Media rows count in sqlite database.</p>
	 */
	public long getTotalMediaRowsCount();

	/**
	 * <p>Method which returns User Statistic rows count in sqlite database.</p>
	 */
	public long getTotalUserStatisticRowsCount();

	/**
	 * <p>Method which returns ObjectActions rows count in sqlite database.</p>
	 */
	public long getTotalObjectActionsRowsCount();

	/**
	 * Method which checks data for validation.
	 * @return true if all credentials are corrects.
	 */
	public boolean isValidData();

	/**
	 * Method which checks current object for validation.
	 * @return true if object builds correct.
	 */
	public boolean isValid();

	/**
	 * Method which returns source SqliteDatabase.
	 * Source SqliteDatabase access is encapsulated inside {@link IEntireDataBase}, but it needs to be available from other places.
	 * @return SqliteDatabase.
	 */
	public SQLiteDatabase getDataBase();

	/**
	 * Method returns DataBase version.
	 */
	public int getDbVersion();

	/**
	 * Method allows to check that an arbitrary field of an arbitrary table in the database contains a given value
 	 */
	public boolean isIdExist(String table, String field, int idForVerification);
}
