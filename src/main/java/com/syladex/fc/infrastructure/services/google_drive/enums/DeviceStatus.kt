/*
 * Maps stored integer status codes to device states, with unknown codes becoming INACTIVE.
 */
package com.syladex.fc.infrastructure.services.google_drive.enums

enum class DeviceStatus(val id:Int) {
    INACTIVE(0),
    ACTIVE(1);

    companion object{
        fun getStatusById (id:Int): DeviceStatus {
            values().forEach { if (it.id == id) return it }
            return INACTIVE
        }
    }
}
