/*
 * Describes the stored consent state: which consent dialog version was answered and when, a
 * ConsentAnswer per category, a support id and two flags, along with their writers.
 */
package com.syladex.fc.data.sources

import com.syladex.fc.domain.enums.ConsentAnswer

interface AnalyticsConsentPreferencesSource {
    val answeredDialogVersion: Int
    val answeredAt: Long
    val isCrashPromptDisabled: Boolean
    val isSupportIdShared: Boolean

    var analytics: ConsentAnswer
    var performance: ConsentAnswer
    var crashReports: ConsentAnswer
    val supportId: String?

    fun setDialogAnswered(dialogVersion: Int, answeredAt: Long)
    fun setSupportId(id: String)
    fun setSupportIdShared()
    fun setCrashPromptDisabled(disabled: Boolean)
}
