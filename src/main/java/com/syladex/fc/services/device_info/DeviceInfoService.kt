/*
 * Builds plain-text device reports, with extended detail off by default.
 */
package com.syladex.fc.services.device_info

interface DeviceInfoService {
    fun getFeedbackText(extendedInformation: Boolean = false): String
    fun getInfoText(extendedInformation: Boolean = false): String
}
