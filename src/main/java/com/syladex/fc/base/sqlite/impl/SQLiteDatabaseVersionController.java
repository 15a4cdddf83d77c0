/*
 * Keeps one SQLite database and its cached schema version in static fields, so every instance
 * shares them and the latest constructor or setNewDb call wins. getVersion reads the version
 * lazily, while setVersion writes it and then rereads it.
 */
package com.syladex.fc.base.sqlite.impl;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseVersionController {
    private static SQLiteDatabase mDatabase = null;
    private static Integer mVersion = null;

    public SQLiteDatabaseVersionController(SQLiteDatabase database) {
        mDatabase = database;
        mVersion = null;
    }

    /**
     * Reads the version once and caches it until the constructor, setNewDb or setVersion runs.
     */
    public int getVersion() {
        if (mVersion == null) {
            mVersion = mDatabase.getVersion();
        }
        return mVersion;
    }

    public void setNewDb(SQLiteDatabase database) {
        mDatabase = database;
        mVersion = null;
    }

    public void setVersion(int version) {
        mDatabase.setVersion(version);
        mVersion = mDatabase.getVersion();
    }
}
