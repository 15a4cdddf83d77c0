/*
 * Declares a logger of object actions. Actions are added either ready-made or built from a word,
 * record, box, category, media or state together with an action type. They can be read back as a
 * set, filtered by action type, or tested by UUID given as text or as a UUID. The logger also
 * exposes start, stop, an active check and counter clearing.
 */
package com.syladex.fc.base.sqlite

import com.syladex.fc.statistic.sqlite.IBox
import com.syladex.fc.statistic.sqlite.IState

import java.util.UUID

interface IObjectActionLogger : ISerializer  {
    fun stop() : Unit
    fun start() : Unit
    fun clearCounters() : Unit
    fun clearCounter(objectActionType: ObjectActionType) : Unit
    fun add(objectActionType : ObjectActionType, word : IWord) : Unit
    fun add(objectActionType: ObjectActionType, record: IRecord) : Unit
    fun add(objectActionType: ObjectActionType, box: IBox) : Unit
    fun add(objectActionType: ObjectActionType, category: IBase) : Unit
    fun add(objectActionType: ObjectActionType, media: ILxMedia) : Unit
    fun add(objectAction: IObjectAction) : Unit
    fun add(objectActionType: ObjectActionType, state: IState) : Unit
    fun getSet() : Set<ObjectAction>
    fun getSet(objectActionType: ObjectActionType) : Set<ObjectAction>
    fun containUuid(objectActionType: ObjectActionType, strUuid: String?) : Boolean
    fun containUuid(objectActionType: ObjectActionType, uuid: UUID?) : Boolean
    fun isActive() : Boolean
}
