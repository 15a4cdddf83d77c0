/*
 * Wraps the app's SQLite database behind DatabaseSource, with upgrades, loading, saving, closing
 * and row counts. The expected order is init, then load, then dataBase, save and close. init opens
 * and closes a readable connection and, if the handler reports that an update is needed, runs data
 * migrations picked by the old schema version. load fills the lazily built EntireDataBase and
 * records success in _databaseLoaded for isLoaded. Readable and writable connections are fetched
 * from the handler on every access. The migrations fill in UUIDs, device ids, creation dates and
 * box update dates in rows that lack them.
 */
package com.syladex.fc.data.sources

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.util2.Logger
import app.util2.currentTimeMillis
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.impl.DataBaseHolder
import com.syladex.fc.base.sqlite.impl.EntireDataBase
import com.syladex.fc.base.sqlite.impl.LxMedia
import com.syladex.fc.base.sqlite.impl.Record
import com.syladex.fc.base.sqlite.impl.SqliteHandler
import com.syladex.fc.base.sqlite.impl.Word
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.repositories.DatabaseSource
import com.syladex.fc.statistic.sqlite.impl.Box
import com.syladex.fc.statistic.sqlite.impl.State
import com.syladex.fc.userstatistic.sqlite.UserStatisticItem
import java.util.UUID
import java.util.concurrent.TimeUnit

class AndroidDataBaseSource(
    applicationContext: Context,
    private val _systemEnvironment: SystemEnvironment,
    private val _log: Logger
) : DatabaseSource {

    private val _applicationContext = applicationContext.applicationContext
    /**
     * Cleared by init and set only by load, so isLoaded is false until load succeeds.
     */
    private var _databaseLoaded = false

    private val _handler by lazy {
        SqliteHandler(_applicationContext)
    }

    /**
     * Built on first access, which also opens the writable connection; the device id is read once
     * at that moment.
     */
    private val _database: IEntireDataBase by lazy {
        return@lazy EntireDataBase(
                _systemEnvironment.deviceUniqueID,
                _writableDatabase
            )
    }

    private fun getTotalRowsCount(tableName: String): Long {
        return android.database.DatabaseUtils.queryNumEntries(_readableDatabase, tableName)
    }

    private val _readableDatabase: SQLiteDatabase
        get() = _handler.readableDatabase

    private val _writableDatabase: SQLiteDatabase
        get() = _handler.writableDatabase

    /**
     * Only SQLiteException is turned into false here; any other exception reaches load's catch.
     */
    private fun loadDatabase(): Boolean {
        return try {
            _database.load()
            true
        } catch (exc: SQLiteException) {
            _log.log(exc.message, exc)
            false
        }
    }

    private fun updateDatabaseBeforeLoading() {
        try {
            // Only exact version matches run a step, and each case repeats the later steps itself:
            // from 5 it adds UUIDs, device ids and creation dates, from 11 only creation dates.
            // Other versions, including 12 to 14, run nothing.
            when (_handler.oldVersion) {
                5 -> {
                    addingUUIDs(_writableDatabase)
                    fillingDeviceId(_writableDatabase)
                    addingCreationDates(_writableDatabase)
                }

                10 -> {
                    fillingDeviceId(_writableDatabase)
                    addingCreationDates(_writableDatabase)
                }

                11 -> {
                    addingCreationDates(_writableDatabase)
                }

                15 -> {
                    addingLastUpdateDatesForBoxes(_writableDatabase)
                }
            }
        } catch (exc: Exception) {
            _log.log("Exception : ${exc.message}", exc)
        }
    }

    override fun init() {
        _databaseLoaded = false
        try {
            // Opening and closing the readable connection comes before needUpdate and the
            // oldVersion switch read the handler's state.
            _handler.readableDatabase.close()
            if (_handler.needUpdate())
                updateDatabaseBeforeLoading()
        } catch (exc: Exception) {
            _log.log("DataBaseSource::init, error: ${exc.message}", exc)
        }
    }

    override fun load() {
        try {
            // The elapsed milliseconds are logged at error level; this timing does not change the
            // result.
            var start = currentTimeMillis()
            // If loadDatabase throws something other than SQLiteException, this assignment is
            // skipped and the flag keeps its previous value.
            _databaseLoaded = loadDatabase()
            start = currentTimeMillis() - start;
            _log.error("===> time = $start")
        } catch (exc: Exception) {
            _log.log(exc.message, exc)
        }
    }

    override fun isLoaded(): Boolean = _databaseLoaded

    override fun save() {
        // Saving is skipped when getBases returns null or an empty collection.
        _database.getBases()?.let { bases ->
            if (bases.isNotEmpty())
                _database.save()
        }
    }

    override fun close() {
        try {
            // The holder is closed before the handler's connections.
            DataBaseHolder.close()
            _handler.close()
        } catch (exc: Exception) {
            _log.log("DataBaseSource::close, error: ${exc.message}", exc)
        }
    }

    override val dataBase: IEntireDataBase
        get() = _database

    override val version: Int
        get() = _readableDatabase.version

    override val totalUserStatisticRowsCount: Long
        get() = getTotalRowsCount("user_statistic")

    override val totalObjectActionsRowsCount: Long
        get() = getTotalRowsCount("objects_actions_log")

    override val totalMediaRowsCount: Long
        get() = getTotalRowsCount("media")

    private fun fillingDeviceId(db: SQLiteDatabase): Boolean {
        val deviceUniqueId = _systemEnvironment.deviceUniqueID
        val FIELD: String = UserStatisticItem.FIELDS.DEVICE_ID.toString()
        // IFNULL keeps any device id already present and fills only empty ones.
        val sql = "UPDATE " + "user_statistic" + " SET " + FIELD + " = IFNULL(" + FIELD + ", '" + deviceUniqueId + "');"
        db.execSQL(sql)
        return true
    }

    private fun addingUUIDs(db: SQLiteDatabase): Boolean {
        // One set is shared by all five tables, so the collision check covers every UUID made in
        // this run.
        val set = HashSet<String>()
        addUUIDForTable(db, set, "base_description", EntireDataBase.FIELDS.UUID.toString(), EntireDataBase.FIELDS.ID.toString(), EntireDataBase.FIELDS.ID.ordinal)
        addUUIDForTable(db, set, "base_data", Record.FIELDS.UUID.toString(), Record.FIELDS.ID.toString(), Record.FIELDS.ID.ordinal)
        addUUIDForTable(db, set, "words", Word.FIELDS.UUID.toString(), Word.FIELDS.ID.toString(), Word.FIELDS.ID.ordinal)
        addUUIDForTable(db, set, "statistics", State.FIELDS.UUID.toString(), State.FIELDS.ID.toString(), State.FIELDS.ID.ordinal)
        addUUIDForTable(db, set, "media", LxMedia.FIELDS.UUID.toString(), LxMedia.FIELDS.ID.toString(), LxMedia.FIELDS.ID.ordinal)
        return true
    }

    private fun addUUIDForTable(
        db: SQLiteDatabase,
        generatedUUIDs: MutableSet<String>,
        tableName: String,
        uuidColumnName: String,
        idColumnName: String,
        idColumnIndex: Int
    ) {
        val rowsIds = ArrayList<Int>()
        // All ids are collected and the cursor is closed before any update runs.
        db.rawQuery("SELECT $idColumnName FROM $tableName", null).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    rowsIds.add(cursor.getInt(idColumnIndex))
                } while (cursor.moveToNext())
            }
        }
        if (rowsIds.isEmpty())
            return
        try {
            // All updates for one table share a transaction; if any fails, the transaction ends
            // without setTransactionSuccessful and none of that table's updates are kept.
            db.beginTransaction()
            for (id in rowsIds) {
                val statisticValues = ContentValues()
                var generatedUUID = generateNewUuid().toString()
                // On a repeat UUID a new one is drawn once and the collision is logged; the second
                // UUID is not checked again.
                if (generatedUUIDs.contains(generatedUUID)) {
                    generatedUUID = generateNewUuid().toString()
                    _log.log("addUUIDForTable - UUID collision happened",
                        Throwable("addUUIDForTable - UUID collision happened"))
                }
                generatedUUIDs.add(generatedUUID)
                statisticValues.put(uuidColumnName, generatedUUID)
                db.update(tableName,
                    statisticValues,
                    "$idColumnName = ?",
                    Array<String?>(1) { id.toString() })
            }
            db.setTransactionSuccessful()
        } catch (exc: Exception) {
            _log.log(exc.message.toString(), exc)
        } finally {
            db.endTransaction()
        }
    }

    private fun addingCreationDates(db: SQLiteDatabase): Boolean {
        // One timestamp is shared by all three tables, so rows filled in the same run get equal
        // creation dates.
        val creationDate = currentTimeMillis()
        val wordCreationDateField: String = Word.FIELDS.CREATION_DATE.toString()
        addCreationDatesForTable(db,  "words", wordCreationDateField, creationDate)
        val statisticCreationDateField: String = State.FIELDS.CREATION_DATE.toString()
        addCreationDatesForTable(db,  "statistics", statisticCreationDateField, creationDate)
        val mediaCreationDateField: String = LxMedia.FIELDS.CREATION_DATE.toString()
        addCreationDatesForTable(db,  "media", mediaCreationDateField, creationDate)
        return true
    }

    private fun addCreationDatesForTable(
        db: SQLiteDatabase,
        tableName: String,
        creationDateColumnName: String,
        creationDate: Long
    ) {
        db.execSQL(
            "UPDATE $tableName SET $creationDateColumnName = ifnull($creationDateColumnName, '$creationDate');"
        )
    }

    private fun addingLastUpdateDatesForBoxes(db: SQLiteDatabase): Boolean {
        addLastUpdateDateForBoxes(db)
        return true
    }

    private fun generateNewUuid(): UUID {
        return UUID.randomUUID()
    }

    private fun addLastUpdateDateForBoxes(db: SQLiteDatabase) {
        val boxLastUpdateDateFieldName =
            Box.FIELDS.LAST_UPDATE_DATE.toString()
        val boxTimeDiffFieldName = Box.FIELDS.TIME_DIFF.toString()
        // A box is stamped with the current time when its time diff differs from the day count
        // listed for its order, 1, 2, 3, 7, 14, 30 or 90 days in milliseconds; for example, an
        // order-4 box whose time diff is not 604800000 gets the new date, and boxes with any other
        // order are never touched.
        val sql = """
        UPDATE boxes
        SET $boxLastUpdateDateFieldName = ${currentTimeMillis()}
        WHERE
            ("order" = 1 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(1)}) OR
            ("order" = 2 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(2)}) OR
            ("order" = 3 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(3)}) OR
            ("order" = 4 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(7)}) OR
            ("order" = 5 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(14)}) OR
            ("order" = 6 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(30)}) OR
            ("order" = 7 AND $boxTimeDiffFieldName <> ${TimeUnit.DAYS.toMillis(90)})
        """.trimIndent()
        db.execSQL(sql)
    }
}
