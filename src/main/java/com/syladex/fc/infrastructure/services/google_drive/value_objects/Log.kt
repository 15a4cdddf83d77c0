/*
 * Holds one synchronization log entry and converts it to and from its protobuf message. A new
 * entry defaults to the current date, deviceIndex -1 and version 0. Dates are stored as epoch
 * milliseconds, and version maps to the message's log version field.
 */
package com.syladex.fc.infrastructure.services.google_drive.value_objects

import com.syladex.fc.proto_java.SyladexSync
import app.util2.currentDate
import java.util.Date

class Log {
    var deviceId = ""
    var deviceIndex: Long = -1
    var lastSyncDate: Date = currentDate()
    var version = 0

    fun getProtoLog(): SyladexSync.Log.Builder {
        val log = SyladexSync.Log.newBuilder()
        log.setDeviceId(deviceId)
        log.setDeviceIndex(deviceIndex)
        log.setLastSyncDate(lastSyncDate.time)
        log.setLogVersion(version)
        return log

    }

    constructor(){

    }
    constructor(log:SyladexSync.Log) : this() {
        this.deviceId = log.getDeviceId()
        this.deviceIndex = log.getDeviceIndex()
        this.lastSyncDate = Date(log.getLastSyncDate())
        this.version = log.getLogVersion()
    }

}
