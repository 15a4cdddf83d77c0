/*
 * Holds one device record and converts it to and from its protobuf message. Dates are stored as
 * epoch milliseconds through Date.time and rebuilt with Date(Long). Status is stored as its
 * numeric id, so an unrecognised id read back becomes INACTIVE. A device built with no arguments
 * has empty strings and getEpochDate() dates until its fields are set.
 */
package com.syladex.fc.infrastructure.services.google_drive.value_objects

import com.syladex.fc.infrastructure.services.google_drive.enums.DeviceStatus
import com.syladex.fc.proto_java.SyladexSync
import app.util2.getEpochDate
import java.util.Date

class Device {
    var id = ""
    var name = ""
    var status = DeviceStatus.INACTIVE
    var registrationDate: Date = getEpochDate()
    var lastUpdateDate: Date = getEpochDate()


    fun getProtoDevice(): SyladexSync.Device.Builder {
        val device = SyladexSync.Device.newBuilder()
        device.setId(id)
        device.setName(name)
        device.setStatus(status.id)
        device.setRegistrationDate(registrationDate.time)
        device.setLastUpdateDate(lastUpdateDate.time)
        return device
    }


    constructor(){
    }
    constructor(device: SyladexSync.Device) : this() {
        this.id = device.getId()
        this.name = device.getName()
        this.status = DeviceStatus.getStatusById(device.getStatus())
        this.registrationDate = Date(device.getRegistrationDate())
        this.lastUpdateDate = Date(device.getLastUpdateDate())
    }
}
