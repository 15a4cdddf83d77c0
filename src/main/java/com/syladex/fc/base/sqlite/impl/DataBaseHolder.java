/*
 * Base class for objects that map to rows of one shared SQLite database. The database, its version
 * controller and the IEntireDataBase root are static. EntireDataBase's constructor assigns them
 * and close() clears them, so every holder works against the same connection. Each instance keeps
 * its own row id (INDEX_NEW until set), a parent link, per-category change flags that spread up
 * the parent chain, a silent-update flag with a save/restore stack, and an optional UUID that
 * updateUuid writes back to its row.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.syladex.fc.base.sqlite.ChangedIndexType;
import com.syladex.fc.base.sqlite.IChangeable;
import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.base.sqlite.IParent;

import java.util.EnumMap;
import java.util.Stack;
import java.util.UUID;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class DataBaseHolder implements IDataBaseHolder{
	protected static final int INDEX_NEW = -1;
	
	/**
	 * Shared by all holders. close() closes it but keeps the reference, and isValidData still
	 * turns false because close() nulls data.
	 */
	protected static SQLiteDatabase db;
	protected static SQLiteDatabaseVersionController dbVersionController;
	protected static IEntireDataBase data;
	
	protected int id = INDEX_NEW;
	protected IParent parent = null;
	protected boolean updatable = true;
	/**
	 * Only FIELDS and STATISTIC are preset to false; isChanged reads any absent key as false.
	 */
	protected EnumMap<ChangedIndexType, Boolean> changedIndexes = new EnumMap<>(ChangedIndexType.class);
	protected boolean silentUpdateMode = false;
	protected Stack<Boolean> silentUpdateModeStack = new Stack<>();
    protected UUID mUuid;

	@Override
	public void update(int type, int id) {
		
	}
	
	public DataBaseHolder(){
		changedIndexes.put(ChangedIndexType.FIELDS, false);
		changedIndexes.put(ChangedIndexType.STATISTIC, false);
        mUuid = null;
	}
	
	/**
	 * Any non-negative id counts as valid, so INDEX_NEW (-1) does not; updateUuid separately
	 * demands id > 0.
	 */
	public boolean idValid(int id){
		return (id > -1);
	}
	
	public boolean idNotValid(int id){
		return !idValid(id);
	}
	
    /**
     * Table, column and id are joined into the SQL text. The result is true when the query yields
     * at least one row, and the cursor is closed before returning.
     */
    public boolean isIdExist(String tableName, String idFieldName, int id){    	
    	String sql = "Select * from " + tableName + " where " + idFieldName + " = " + String.valueOf(id);
    	Cursor c = db.rawQuery(sql, null); 
    	boolean res = c.moveToFirst();
    	c.close();
    	return res;
    }

    public boolean isUuidExist(String tableName, String uuidFieldName, UUID uuid){
        // The UUID is wrapped in single quotes so it compares as a text value.
        String sql = "Select * from " + tableName + " where " + uuidFieldName + " = '" + uuid.toString() + "'";
        Cursor c = db.rawQuery(sql, null);
        boolean res = c.moveToFirst();
        c.close();
        return res;
    }

    /**
     * Matches rows holding the UUID whose id differs from this holder's own id, so a row that
     * already carries this UUID does not count as a clash.
     */
    private boolean isUuidExistInOtherRow(String tableName, String idFieldName, String uuidFieldName, UUID uuid){
        String sql = "Select * from " + tableName + " where " + uuidFieldName + " = ? and " + idFieldName + " <> ?";
        Cursor c = db.rawQuery(sql, new String[]{uuid.toString(), String.valueOf(id)});
        boolean res = c.moveToFirst();
        c.close();
        return res;
    }

	@Override
    public UUID getUUID() {
        return mUuid;
    }

    @Override
    public void setUUID(UUID uuid) {
        mUuid = uuid;
    }

    /**
     * Writes mUuid only when shared data is live, this id is positive and exists in the table, and
     * mUuid is non-null. If another row already holds it, a random UUID replaces it before the
     * write so the column stays unique across rows.
     */
    public void updateUuid(String tableName, String idFieldName, String uuidFieldName) {
        if (isValidData()) {
            if (id > 0 && isIdExist(tableName, idFieldName, id)) {
                if (mUuid != null) {
                    // another row already holds this UUID, so generate a fresh one
                    if (isUuidExistInOtherRow(tableName, idFieldName, uuidFieldName, mUuid)) {
                        mUuid = AppUtilsKt.randomUuid();
                        Logger.logError("updateUuid - UUID collision happened",
                                new Throwable("updateUuid - UUID collision happened"));
                    }
                    ContentValues values = new ContentValues();
                    values.put(uuidFieldName, mUuid.toString());
                    db.update(tableName, values, idFieldName + " = ?", new String[]{String.valueOf(id)});
                }
            }
        }
    }
	
	/**
	 * Static, so it cuts off every holder at once. Afterwards isValidData returns false until a
	 * new EntireDataBase is constructed.
	 */
	public static void close(){
		if (db != null)
		    db.close();
		Logger.log("---> DataBaseHolder close ");
		data = null;
		dbVersionController = null;
	}
	
	/**
	 * Relies on dbVersionController, which is null before an EntireDataBase is constructed and
	 * after close().
	 */
	public int getDbVersion(){
		return  dbVersionController.getVersion();		
	}
	
	@Override
	public boolean isValidData(){
		return ((db != null) && (data != null));
	}

	@Override
	public SQLiteDatabase getDataBase() {
		return db;
	}

	public int getId(){
		return id;
	}
	
	public boolean isValid(){
		return  ((id != INDEX_NEW) && isValidData());
	}

	public void set(IDataBaseHolder parentHolder, int idx){		
		id = idx;
		parent = parentHolder;	
	}
	
	public boolean getUpdatability(){
		return updatable;
	}
	
	public void setUpdatability(boolean flag){
		updatable = flag; 
	}
	
	public void setSilentMode(boolean flag){
		silentUpdateMode = flag;
	}
	
	public boolean isSilentMode(){
		return silentUpdateMode;  
	}

    @Override
    public void setChangedIndex(ChangedIndexType index, boolean withBackupUpdating) {
	    // Only a false-to-true change propagates, so a parent already flagged is not called again.
	    // The walk also stops at any parent that is not IChangeable.
	    if (!isChanged(index)){
            changedIndexes.put(index, true);
            if (parent != null)
                if (parent instanceof IChangeable){
                    ((IChangeable)parent).setChangedIndex(index, withBackupUpdating);
                }
        }
    }

	public void setChangedIndex(ChangedIndexType index) {
	    if (!isChanged(index)){
            changedIndexes.put(index, true);
            if (parent != null){
                if (parent instanceof IChangeable){
                    ((IChangeable)parent).setChangedIndex(index);
                }
            }
        }
    }

	/**
	 * Mirrors setChangedIndex: only a true-to-false change is passed up to an IChangeable parent.
	 */
	public void resetChangedIndex(ChangedIndexType index) {
		if (isChanged(index)){
			changedIndexes.put(index, false);
			if (parent != null)
				if (parent instanceof IChangeable){
					((IChangeable)parent).resetChangedIndex(index);
				}
		}
	}

	public boolean isChanged(ChangedIndexType index){
		if (changedIndexes.containsKey(index))
			return changedIndexes.get(index);
		else
			return false;
	}

	/**
	 * Saves the current mode on the stack before switching, so a matching popSilentUpdateMode
	 * restores it. A pop on an empty stack leaves the mode unchanged.
	 */
	public void pushSilentUpdateMode(boolean mode){
		silentUpdateModeStack.push(silentUpdateMode);
		silentUpdateMode = mode;
	}
	
	public boolean popSilentUpdateMode(){
		if (!silentUpdateModeStack.empty())
			silentUpdateMode = silentUpdateModeStack.pop(); 
		return silentUpdateMode;  
	}	
	
	public IParent getParent() {
		return parent;
	}
	
	public void setParent(IParent parent) {
		this.parent = parent;
	}

	@Override
	public IDataBaseHolder getParentHolder() {
		// The cast throws ClassCastException when the parent is not an IDataBaseHolder; a null
		// parent yields null.
		return (IDataBaseHolder) parent;
	}

	@Override
	public IEntireDataBase getEntireDataBase() {
		return data;
	}

	@Override
	public void setId(int idx) {
		id = idx;
	}

	@Override
	public long getTotalRowsCount(String tableName) {
		// DatabaseUtils.queryNumEntries counts all rows of the named table.
		return DatabaseUtils.queryNumEntries(db, tableName);
	}

    @Override
    public long getTotalMediaRowsCount() {
        return getTotalRowsCount("media");
    }

	@Override
	public long getTotalObjectActionsRowsCount() {
		return getTotalRowsCount("objects_actions_log");
	}

	@Override
	public long getTotalUserStatisticRowsCount() {
		return getTotalRowsCount("user_statistic");
	}

	@Override
	public IObjectActionLogger getObjectActionLogger() {
		// Walks up the parent chain until a holder overrides this method, as EntireDataBase does
		// by returning its own logger. A chain ending in null or in a parent that is not a
		// DataBaseHolder gives null.
		if (parent instanceof DataBaseHolder){
			return ((DataBaseHolder) parent).getObjectActionLogger();
		} else {
			return null;
		}
	}
}
