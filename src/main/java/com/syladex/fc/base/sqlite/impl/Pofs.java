/*
 * Maps one pofs table row, a name and abbreviation keyed by an integer id, to an object that fills
 * itself from its own query in load or from a caller's cursor in directLoad, registering with data
 * either way; id -1 marks an unsaved row.
 */
package com.syladex.fc.base.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.syladex.fc.base.sqlite.IPofs;

public class Pofs extends DataBaseHolder implements IPofs {
	
	private String name = null;
	private String abbr = null;
	
	@Override
	@Deprecated
	public void delete() {
		if (isValid()) {
			if (id > -1) {
				db.delete("pofs", FIELDS.ID.toString() + " = ?", new String[]{String.valueOf(id)});
			}
		}
	}

	@Override
	public String getAbbr() {
		return abbr;
	}
	
	@Override
	public String getName() {	
		return name;
	}

	@Override
	public void load() {
		if (isValid()) {
			// Columns are read by FIELDS ordinal, so the enum order must match the table's column
			// order: id 0, name 1, abbr 2.
			Cursor c = db.rawQuery("Select * from pofs where " + FIELDS.ID.toString() + " = " + Integer.valueOf(id).toString(), null);
			
			if (c.moveToFirst()) {
				name = c.getString(FIELDS.NAME.ordinal());
				abbr = c.getString(FIELDS.ABBR.ordinal());
			}
			
			// Registration happens even when no row matched, leaving name and abbr unchanged.
			data.addPofs(this);
			c.close();
		}
	}

	@Override
	@Deprecated
	public void save() {
		if (isValid()) {

			ContentValues cv = new ContentValues();
	
			cv.put(FIELDS.NAME.toString(), name);
			cv.put(FIELDS.ABBR.toString(), abbr);
			
			// A new row takes the id returned by insert; if the insert fails, insert returns -1,
			// so the row stays marked unsaved.
			if (id == -1) {
				id = (int)db.insert("pofs", null, cv);
			} else {
				db.update("pofs", cv, FIELDS.ID.toString() + " = ?", new String[]{String.valueOf(id)});
			}
		}
		
	}
	
	public enum FIELDS {
		ID("id"), 
		NAME("'name'"),
		ABBR("abbr");
		
		private String name;
		private FIELDS(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
		
	}
	
	public enum DIRECT_FIELDS {
		/**
		 * These columns sit one and two places after Record's second-language media column in the
		 * joined cursor.
		 */
		NAME("pofs_name", Record.DIRECT_FIELDS.SECOND_LANG_MEDIA_ID.getId() + 1),
		ABBR("pofs_abbr", Record.DIRECT_FIELDS.SECOND_LANG_MEDIA_ID.getId() + 2);
		
		private Integer id;
		private String name;
		private DIRECT_FIELDS(String name, Integer id) {
			this.name = name;
			this.id = id;
		}
		
		public Integer getId() {
			return id;
		}
		
		public String toString() {
			return name;
		}
		
	}

	@Override
	public void directLoad(Cursor cursor, Object param) {
		if (isValid()) {
			name = cursor.getString(DIRECT_FIELDS.NAME.getId());
			abbr = cursor.getString(DIRECT_FIELDS.ABBR.getId());
			data.addPofs(this);
		}
		
	}
}
