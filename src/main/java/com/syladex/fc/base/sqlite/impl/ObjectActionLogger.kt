/*
 * Records actions on database objects in an insertion-ordered, in-memory set that mirrors the
 * objects_actions_log table. Recording happens only between start() and stop(). Each typed add
 * overload tags the object with its ObjectType, stamps it with the current date and saves the row
 * at once. load() replaces the set with the table's rows, clearCounter and clearCounters delete
 * from both table and set, and containUuid and getSet read only the set.
 */
package com.syladex.fc.base.sqlite.impl

import android.text.TextUtils

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IDataBaseHolder
import com.syladex.fc.base.sqlite.ILxMedia
import com.syladex.fc.base.sqlite.IObjectAction
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.base.sqlite.ObjectAction
import com.syladex.fc.base.sqlite.ObjectActionType
import com.syladex.fc.base.sqlite.ObjectType
import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IState

import app.util2.Logger
import app.util2.currentDate

import java.util.UUID

class ObjectActionLogger : IObjectActionLogger {

    /**
     * Recording switch: while false, every add overload returns without storing anything.
     */
    private var mStatus = false
    /**
     * LinkedHashSet keeps insertion order, so lastOrNull in containUuid finds the most recently
     * added match.
     */
    private var mActions: MutableSet<ObjectAction> = LinkedHashSet<ObjectAction>()

    /**
     * A null where clause deletes every row; the in-memory set is left for the caller to clear.
     */
    private fun clearAll() {
        val dbConnector = DataBaseHolder.db
        dbConnector.delete("objects_actions_log", null, null)
    }

    /**
     * Builds the action from the object's uuid and id, adds it to the set and returns it unsaved;
     * the public overloads save it only after passing the mStatus check.
     */
    private fun add(
        objectActionType: ObjectActionType,
        objectType: ObjectType,
        obj: IDataBaseHolder
    ): ObjectAction {
        val row: ObjectAction = ObjectAction()
        row.uuid = obj.uuid
        row.objectId = obj.id
        row.actionType = objectActionType
        row.type = objectType
        row.date = currentDate()
        mActions.add(row)
        return row
    }

    override fun add(objectActionType: ObjectActionType, word: IWord) {
        if (mStatus) {
            add(objectActionType, ObjectType.WORD, word).save()
        }
    }

    override fun add(objectActionType: ObjectActionType, category: IBase) {
        if (mStatus) {
            add(objectActionType, ObjectType.CATEGORY, category).save()
        }
    }

    override fun add(objectActionType: ObjectActionType, record: IRecord) {
        if (mStatus) {
            add(objectActionType, ObjectType.RECORD, record).save()
        }
    }

    override fun add(objectActionType: ObjectActionType, state: IState) {
        if (mStatus) {
            add(objectActionType, ObjectType.STATISTIC, state).save()
        }
    }

    override fun add(objectActionType: ObjectActionType, media: ILxMedia) {
        if (mStatus) {
            add(objectActionType, ObjectType.MEDIA, media).save()
        }
    }

    override fun add(objectActionType: ObjectActionType, box: IBox) {
        if (mStatus) {
            add(objectActionType, ObjectType.BOX, box).save()
        }
    }

    /**
     * Stored in memory only, not saved; the cast throws ClassCastException for any IObjectAction
     * that is not an ObjectAction.
     */
    override fun add(objectAction: IObjectAction) {
        if (mStatus) {
            mActions.add(objectAction as ObjectAction)
        }
    }

    /**
     * Row deletes share one transaction; if one throws, the error is logged and endTransaction
     * rolls back because setTransactionSuccessful was never reached.
     */
    override fun clearCounter(objectActionType: ObjectActionType) {
        val dbConnector = DataBaseHolder.db
        dbConnector.beginTransaction()
        try {
            for (item in mActions) {
                if (item.actionType == objectActionType) {
                    item.delete()
                }
            }
            dbConnector.setTransactionSuccessful()
        } catch (ex: Exception) {
            Logger.error("ObjectActionLogger::clearCounter: " + ex.message, ex)
        } finally {
            dbConnector.endTransaction()
        }
        // Runs after the transaction ends whether or not it committed, so matching entries leave
        // the set either way.
        mActions.removeAll { item: ObjectAction ->
            item.actionType == objectActionType
        }
    }

    override fun clearCounters() {
        clearAll()
        mActions.clear()
    }

    /**
     * Null or empty strings return false. Otherwise an entry matches when its UUID's string form
     * equals strUuid and its action type equals the requested one; a null action type never
     * matches here.
     */
    override fun containUuid(objectActionType: ObjectActionType, strUuid: String?): Boolean {
        if (TextUtils.isEmpty(strUuid)) {
            return false
        }
        val res = mActions.lastOrNull {
            val itemUuid = it.uuid
            return@lastOrNull (itemUuid != null && itemUuid.toString() == strUuid)
                    && (it.actionType?.let { actionType: ObjectActionType ->
                actionType == objectActionType
            } ?: false)
        }
        return res != null
    }

    override fun containUuid(objectActionType: ObjectActionType, uuid: UUID?): Boolean {
        return if (uuid != null) {
            containUuid(objectActionType, uuid.toString())
        } else {
            false
        }
    }

    override fun delete() {
    }

    /**
     * toSet builds a new set, so later changes to the log do not show in the returned result.
     */
    override fun getSet(objectActionType: ObjectActionType): Set<ObjectAction> {
        // Actions without an action type are included as well
        return mActions.filter {
            it.actionType?.let { actionType -> actionType == objectActionType } ?: true
        }.toSet()
    }

    override fun getSet(): Set<ObjectAction> {
        return mActions.toSet()
    }

    override fun isActive(): Boolean {
        return mStatus
    }

    /**
     * The set is cleared before reading, so afterwards it holds only the table's rows, or nothing
     * for an empty table; column 0 is taken as the id and directLoad fills the rest.
     */
    override fun load() {
        val dbConnector = DataBaseHolder.db
        val cursor = dbConnector.rawQuery("Select * from objects_actions_log", null)
        mActions.clear()
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(0)
                val row = ObjectAction()
                row.id = id
                row.directLoad(cursor, null)
                mActions.add(row)
            } while (cursor.moveToNext())
        }
        cursor.close()
    }

    override fun save() {
        for (action in mActions) {
            action.save()
        }
    }

    override fun start() {
        mStatus = true
    }

    override fun stop() {
        mStatus = false
    }
}
