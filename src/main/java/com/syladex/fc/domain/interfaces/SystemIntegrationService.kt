/*
 * Declares calls that open links, settings, support channels and feedback email, plus suspending
 * switches of system modes and notifications.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.infrastructure.value_objects.LinkParameter
import app.util2.Result

interface SystemIntegrationService {
    /**
     * Non-suspending calls report through Result, while the suspending ones below return Any?, so
     * callers handle the two groups differently.
     */
    fun openLoginLink(url: String, params: List<LinkParameter> = emptyList()): Result
    fun openLink(url: String): Result
    fun openTelegramSupport(url: String): Result
    fun openWhatsAppSupport(url: String): Result
    fun openTtsSettings(): Result
    /**
     * enginePackage is nullable, so a call without a chosen engine is allowed.
     */
    fun openTtsVoiceSettings(enginePackage: String?): Result
    fun sendFeedbackEmail(email: String): Result
    suspend fun disableAirplaneMode(): Any?
    suspend fun disableBatteryOptimization(): Any?
    suspend fun disableBatterySaver(): Any?
    suspend fun disableDataSaver(): Any?
    suspend fun enableNotifications(): Any?
    suspend fun disableNotifications(): Any?
}
