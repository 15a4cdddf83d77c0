/*
 * Gives each device status an integer id for sync data; getStatusById turns an unmatched id, such
 * as 2, into INACTIVE.
 */
package com.syladex.fc.data.gdrive.syncinformation

enum class DeviceStatus(val id: Int) {
  INACTIVE(0),
  ACTIVE(1)
  ;

  companion object {
    fun getStatusById(id: Int): DeviceStatus {
      DeviceStatus.values().forEach { status ->
        if (status.id == id) {
          return status
        }
      }
      return INACTIVE
    }
  }
}
