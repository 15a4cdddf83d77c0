package com.syladex.fc.domain.repositories

import com.syladex.fc.domain.enums.ConsentAnswer
import com.syladex.fc.domain.enums.ConsentDialogVersion

/**
 * Read/write access to the analytics, performance and crash-reporting
 * consent settings.
 */
interface AnalyticsConsentRepository {

    /** Analytics collection consent. */
    var analytics: ConsentAnswer

    /** Performance monitoring consent. */
    var performance: ConsentAnswer

    /** Crash reporting consent. */
    var crashReports: ConsentAnswer

    /** Whether the post-crash dialog is disabled. */
    fun isCrashPromptDisabled(): Boolean

    fun setCrashPromptDisabled(disabled: Boolean)

    /** Whether the post-crash dialog has already been answered during the current run. */
    fun wasCrashPromptAnsweredThisRun(): Boolean

    /**
     * Takes no argument, so through this interface the flag can only be set for the current run,
     * never cleared.
     */
    fun setCrashPromptAnsweredThisRun()

    /** The dialog version the user last answered. */
    val answeredDialogVersion: ConsentDialogVersion

    /** Records that the dialog of [dialogVersion] was answered at [answeredAt]. */
    fun saveDialogAnswered(
        dialogVersion: ConsentDialogVersion,
        answeredAt: Long,
    )

    fun isSupportIdVisible(): Boolean

    /** The support identifier. */
    val supportId: String

    /** Applies the stored consents. */
    fun applyStored()

    fun didCrashOnPreviousRun(): Boolean

    /**
     * The Once suffix sets this apart from sendUnsentCrashReports; both are declared and callers
     * pick one.
     */
    fun sendUnsentCrashReportsOnce()

    fun sendUnsentCrashReports()
}
