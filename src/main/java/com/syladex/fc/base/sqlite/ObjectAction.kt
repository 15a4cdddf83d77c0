/*
 * Persists one object action as a row of the objects_actions_log table, using the database handle
 * inherited from DataBaseHolder. save writes the fields and invents a UUID when none is set, then
 * picks insert or update by the id. load reads back the row with that id, and directLoad fills the
 * same fields from a cursor the caller has already positioned. Both readers index columns by
 * FIELDS ordinal, so the table's column order must match the enum's declaration order.
 */
package com.syladex.fc.base.sqlite

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils

import app.util2.getEpochDate
import app.util2.randomUuid
import app.util2.stringToUuid

import com.syladex.fc.base.sqlite.impl.DataBaseHolder

import java.util.Date
import java.util.UUID

class ObjectAction : DataBaseHolder, IObjectAction {


    constructor()
    override var actionType: ObjectActionType? = null
    override var type: ObjectType? = null
    override var objectId : Int?= -1
    override var uuid : UUID?
        get() = mUuid
        set(value) {
            mUuid = value
        }

    /**
     * Defaults to the epoch date; it is saved as milliseconds via date.time and rebuilt with
     * Date(timestamp).
     */
    override var date : Date = getEpochDate()

    override fun save() {
        if (isValidData) {
            val values = ContentValues()
            // The generated UUID is kept on this object, so a later save reuses the same value.
            if (uuid == null) {
                uuid = randomUuid()
            }

            values.put(FIELDS.OBJECT_ID.toString(), objectId)
            values.put(FIELDS.UUID.toString(), uuid.toString())
            values.put(FIELDS.TYPE.toString(), type.toString())
            values.put(FIELDS.ACTION_TYPE.toString(), actionType.toString())
            values.put(FIELDS.DATE.toString(), date.time)
            // A negative id lets the database assign one. A non-negative id with no row yet is
            // inserted with that explicit id. Any other id updates the existing row.
            if (this.id < 0) {
                id = db.insert(TABLE_NAME, null, values).toInt()
            } else if (!isIdExist(TABLE_NAME, FIELDS.ID.toString(), this.id)) {
                values.put(FIELDS.ID.toString(), this.id)
                id = db.insert(TABLE_NAME, null, values).toInt()
            } else {
                db.update(TABLE_NAME, values, "${FIELDS.ID} = ?", arrayOf(id.toString()))
            }
        }
    }


    override fun load() {
        if (isValid) {
            val strQuery = "Select * from $TABLE_NAME where ${FIELDS.ID} = $id"
            val cursor = db.rawQuery(strQuery, null)
            if (cursor.moveToFirst()) {
                val strUuid = cursor.getString(FIELDS.UUID.ordinal)
                // An empty stored UUID is replaced by a fresh random one in memory only, and the
                // row is not rewritten.
                if (TextUtils.isEmpty(strUuid)) uuid = randomUuid() else uuid = strUuid!!.stringToUuid()
                objectId = cursor.getInt(FIELDS.OBJECT_ID.ordinal)
                type = ObjectType.findByName(cursor.getString(FIELDS.TYPE.ordinal))
                actionType = ObjectActionType.findByName(cursor.getString(FIELDS.ACTION_TYPE.ordinal))
                val timestamp = cursor.getLong(FIELDS.DATE.ordinal)
                date = Date(timestamp)
            }
            cursor.close()
        }
    }

    override fun delete() {
        if (isValidData && id > -1) {
            db.delete(TABLE_NAME, "${FIELDS.ID} = ?", arrayOf(id.toString()))
        }
    }

    override fun directLoad(cursor: Cursor?, extraData : Any?) {
        if (null != cursor) {
            val strUuid = cursor.getString(FIELDS.UUID.ordinal)
            if (TextUtils.isEmpty(strUuid)) uuid = randomUuid() else uuid = strUuid!!.stringToUuid()
            objectId = cursor.getInt(FIELDS.OBJECT_ID.ordinal)
            type = ObjectType.findByName(cursor.getString(FIELDS.TYPE.ordinal))
            actionType = ObjectActionType.findByName(cursor.getString(FIELDS.ACTION_TYPE.ordinal))
            val timestamp = cursor.getLong(FIELDS.DATE.ordinal)
            date = Date(timestamp)
        }
    }

    companion object {
        const val TABLE_NAME = "objects_actions_log"
    }

    enum class FIELDS(private val newName: String) {
        /**
         * The DATE column key carries its single quotes, so every use of FIELDS.DATE emits 'date'.
         */
        ID("id"), OBJECT_ID("object_id"), UUID("uuid"), TYPE("type"), ACTION_TYPE("action_type"), DATE("'date'");

        override fun toString(): String {
            return newName
        }

    }
}
