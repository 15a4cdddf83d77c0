/*
 * Mirrors a synced device record as a mutable model and converts it to and from the
 * SyladexSync.Device protobuf, carrying status as its integer id and both dates as epoch
 * milliseconds.
 */
package com.syladex.fc.data.gdrive.syncinformation

import com.syladex.fc.common.DateUtils

import com.syladex.fc.proto_java.SyladexSync

import java.util.Date

class Device() {

  var id: String = ""
  var name: String = ""
  var status: DeviceStatus = DeviceStatus.INACTIVE
  var registrationDate: Date = DateUtils.now()
  var lastUpdateDate: Date = DateUtils.now()

  /**
   * Returns an unbuilt builder, so callers can still set fields and must call build() themselves.
   */
  fun getProtoDevice(): SyladexSync.Device.Builder {
    return SyladexSync.Device
      .newBuilder()
      .setId(id)
      .setName(name)
      .setStatus(status.id)
      .setRegistrationDate(registrationDate.time)
      .setLastUpdateDate(lastUpdateDate.time)
  }

  constructor(device: SyladexSync.Device) : this() {
    this.id = device.id
    this.name = device.name
    this.status = DeviceStatus.getStatusById(device.status)
    this.registrationDate = DateUtils.fromMillis(device.registrationDate)
    this.lastUpdateDate = DateUtils.fromMillis(device.lastUpdateDate)
  }
}
