/*
 * Declares one logged action: its date, the kind and id of the object, its UUID and the action
 * taken.
 */
package com.syladex.fc.base.sqlite

import java.util.Date
import java.util.UUID

interface IObjectAction  : ISerializer, IDirectSerializer, IDataBaseHolder {
    var date : Date

    var type : ObjectType?
    var objectId : Int?
    var uuid : UUID?
    var actionType : ObjectActionType?
}
