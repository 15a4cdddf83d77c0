/*
 * Persists the user's analytics, performance and crash-report consent answers and mirrors each one
 * into the Firebase service. Every consent setter writes to the preferences source first and then
 * enables or disables the matching Firebase feature. `applyStored` pushes all stored answers and
 * the support id to Firebase in one pass. The support id is created lazily on first read under a
 * lock and persisted, so later reads return the same value. A per-process flag records whether the
 * crash prompt was answered during this run and is never persisted.
 */
package com.syladex.fc.data.repositories

import com.syladex.fc.data.sources.AnalyticsConsentPreferencesSource
import com.syladex.fc.domain.enums.ConsentAnswer
import com.syladex.fc.domain.enums.ConsentDialogVersion
import com.syladex.fc.domain.interfaces.services.FirebaseService
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository

import app.util2.Logger

import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean

// Unambiguous alphabet for the support id: no 0/O, 1/I confusables.
private const val SupportIdAlphabet = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"

/**
 * Support ids look like "LX-7KQ2-M9AB": the prefix, then two groups of four characters from the
 * 32-letter alphabet, joined by dashes, giving 32^8 possible ids.
 */
private const val SupportIdPrefix = "LX"
private const val SupportIdGroupCount = 2
private const val SupportIdGroupLength = 4

class AndroidAnalyticsConsentRepository(
    preferencesSource: AnalyticsConsentPreferencesSource,
    firebaseService: FirebaseService,
    log: Logger
) : AnalyticsConsentRepository {

    private val _preferencesSource: AnalyticsConsentPreferencesSource = preferencesSource
    private val _firebaseService: FirebaseService = firebaseService
    private val _log: Logger = log

    private val _supportIdLock = Any()
    /**
     * Lives only in memory, so it starts false on every process start and marks answers given
     * during the current run only.
     */
    private val _crashPromptAnsweredThisRun = AtomicBoolean(false)

    override var analytics: ConsentAnswer
        get() = _preferencesSource.analytics
        set(answer) {
            _preferencesSource.analytics = answer
            _firebaseService.setAnalyticsEnabled(answer.isOn())
        }

    override var performance: ConsentAnswer
        get() = _preferencesSource.performance
        set(answer) {
            _preferencesSource.performance = answer
            _firebaseService.setPerformanceEnabled(answer.isOn())
        }

    override var crashReports: ConsentAnswer
        get() = _preferencesSource.crashReports
        set(answer) {
            _preferencesSource.crashReports = answer
            _firebaseService.setCrashlyticsEnabled(answer.isOn())
        }

    /**
     * An unknown stored id that is above the current dialog id maps to CURRENT and any other
     * unknown id maps to NONE. For example, if CURRENT.id were 3, a stored 5 yields CURRENT and a
     * stored -1 yields NONE.
     */
    override val answeredDialogVersion: ConsentDialogVersion
        get() {
            val version = _preferencesSource.answeredDialogVersion
            return ConsentDialogVersion.getByIdOrNull(version)
                ?: if (version > ConsentDialogVersion.CURRENT.id) ConsentDialogVersion.CURRENT else ConsentDialogVersion.NONE
        }

    override fun isCrashPromptDisabled(): Boolean = _preferencesSource.isCrashPromptDisabled

    override fun setCrashPromptAnsweredThisRun() {
        _crashPromptAnsweredThisRun.set(true)
    }

    override fun wasCrashPromptAnsweredThisRun(): Boolean = _crashPromptAnsweredThisRun.get()

    override fun setCrashPromptDisabled(disabled: Boolean) {
        _preferencesSource.setCrashPromptDisabled(disabled)
    }

    /**
     * The id counts as visible either while crash reports are granted or once it has been marked
     * shared by a one-off send.
     */
    override fun isSupportIdVisible(): Boolean {
        return crashReports.isOn() || _preferencesSource.isSupportIdShared
    }

    override fun didCrashOnPreviousRun(): Boolean = _firebaseService.didCrashOnPreviousRun()

    override fun sendUnsentCrashReports() {
        // Only an explicit GRANTED answer sends reports; any other answer logs a warning and
        // returns without contacting Firebase.
        if (crashReports != ConsentAnswer.GRANTED) {
            _log.warn()
            return
        }
        _firebaseService.sendUnsentCrashReports()
    }

    // Sends pending crash reports once without changing the crash reports consent
    // and marks the support id as shared.
    override fun sendUnsentCrashReportsOnce() {
        _firebaseService.sendUnsentCrashReports()
        _preferencesSource.setSupportIdShared()
        _log.debug("AnalyticsConsentRepository::sendUnsentCrashReportsOnce sent once")
    }

    override val supportId: String
        get() = synchronized(_supportIdLock) {
            val existing = _preferencesSource.supportId
            if (existing != null) {
                existing
            } else {
                val generated = generateSupportId()
                _preferencesSource.setSupportId(generated)
                generated
            }
        }

    override fun applyStored() {
        val analytics = _preferencesSource.analytics
        val performance = _preferencesSource.performance
        val crashReports = _preferencesSource.crashReports
        _firebaseService.setAnalyticsEnabled(analytics.isOn())
        _firebaseService.setPerformanceEnabled(performance.isOn())
        _firebaseService.setCrashlyticsEnabled(crashReports.isOn())
        // Reading `supportId` here may generate and persist a new id, so this call also fixes the
        // id for later runs.
        _firebaseService.setCrashlyticsUserId(supportId)
        _log.debug(
            "AnalyticsConsentRepository::applyStored analytics=$analytics, " +
                    "performance=$performance, crashReports=$crashReports"
        )
    }

    override fun saveDialogAnswered(dialogVersion: ConsentDialogVersion, answeredAt: Long) {
        _preferencesSource.setDialogAnswered(dialogVersion.id, answeredAt)
    }

    /**
     * Each character is drawn independently and uniformly from the alphabet using SecureRandom.
     */
    private fun generateSupportId(): String {
        val random = SecureRandom()
        val groups = List(SupportIdGroupCount) {
            buildString {
                repeat(SupportIdGroupLength) {
                    append(SupportIdAlphabet[random.nextInt(SupportIdAlphabet.length)])
                }
            }
        }
        return (listOf(SupportIdPrefix) + groups).joinToString("-")
    }

    private fun ConsentAnswer.isOn(): Boolean = this == ConsentAnswer.GRANTED
}
