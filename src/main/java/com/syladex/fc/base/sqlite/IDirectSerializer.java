/*
 * Loads an object's state directly from an Android database Cursor.
 */
package com.syladex.fc.base.sqlite;

import android.database.Cursor;

public interface IDirectSerializer {
	public void directLoad(Cursor cursor, Object innerCursor);
}
