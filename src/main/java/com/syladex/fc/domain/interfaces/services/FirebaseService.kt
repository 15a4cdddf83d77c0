/*
 * Turns crash reporting, analytics and performance collection on or off, tags crash reports with a
 * user id and custom keys, and reports previous-run crashes.
 */
package com.syladex.fc.domain.interfaces.services

interface FirebaseService {

    fun sendUnsentCrashReports()
    fun setCrashlyticsEnabled(enabled: Boolean)
    fun setAnalyticsEnabled(enabled: Boolean)
    fun setPerformanceEnabled(enabled: Boolean)
    fun setCrashlyticsUserId(id: String?)
    fun setCrashlyticsCustomKey(key: String, value: String?)
    fun didCrashOnPreviousRun(): Boolean
}
