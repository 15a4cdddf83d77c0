/*
 * Adapts the Firebase SDK to FirebaseService by forwarding each call to the analytics, Crashlytics
 * or performance instance. The private getters read these instances from FirebaseProvider on every
 * access rather than holding them here.
 */
package com.syladex.fc.infrastructure.services

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.syladex.fc.domain.interfaces.services.FirebaseService
import com.syladex.fc.infrastructure.external_providers.FirebaseProvider
import app.util2.Logger
class AndroidFirebaseService(
    firebaseProvider: FirebaseProvider,
    log: Logger,
) : FirebaseService {

    private val _firebaseProvider: FirebaseProvider
	private val _log: Logger

    private val analytics : FirebaseAnalytics
        get() { return _firebaseProvider.analytics }

	private val crashlytics : FirebaseCrashlytics
        get() { return _firebaseProvider.crashlytics }

	private val performance : FirebasePerformance
        get() { return _firebaseProvider.performance }


	/**
	 * Asks Crashlytics whether the previous execution of the app ended in a recorded crash.
	 */
	override fun didCrashOnPreviousRun(): Boolean {
		return crashlytics.didCrashOnPreviousExecution()
	}

	override fun sendUnsentCrashReports() {
		crashlytics.sendUnsentReports()
	}

	/**
	 * Switching analytics toggles collection and also sets the analytics-storage consent to match,
	 * so enabling grants storage and disabling denies it in the same call.
	 */
	override fun setAnalyticsEnabled(enabled: Boolean) {
        val consentStatus = if (enabled) ConsentStatus.GRANTED else ConsentStatus.DENIED

        analytics.setAnalyticsCollectionEnabled(enabled);
        val firebaseAnalytics = analytics
        val consent = mapOf(Pair(ConsentType.ANALYTICS_STORAGE, consentStatus))

        firebaseAnalytics.setConsent(consent)
    }

	override fun setCrashlyticsCustomKey(key: String, value: String?) {
		// A null value is passed on as an empty string.
		crashlytics.setCustomKey(key, value ?: "")
	}

	override fun setCrashlyticsEnabled(enabled: Boolean) {
		crashlytics.setCrashlyticsCollectionEnabled(enabled)
	}

	override fun setCrashlyticsUserId(id: String?) {
		// A null id is passed on as an empty string.
		crashlytics.setUserId(id ?: "")
	}

	override fun setPerformanceEnabled(enabled: Boolean) {
		performance.setPerformanceCollectionEnabled(enabled)
	}

    init {
        _firebaseProvider = firebaseProvider;
		_log = log
    }
}
