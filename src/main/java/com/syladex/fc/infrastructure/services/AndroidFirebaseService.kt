package com.syladex.fc.infrastructure.services

import android.content.SharedPreferences
import android.os.Bundle
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter
import com.google.firebase.crashlytics.internal.common.d_2
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.config.ConfigResolver
import com.google.firebase.perf.config.ConfigurationConstants
import com.syladex.fc.domain.interfaces.services.FirebaseService
import com.syladex.fc.infrastructure.external_providers.FirebaseProvider
import app.util2.Logger2 as Logger
/**
 * Each getter reads the provider on every access, so the instances are not cached here.
 */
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


	override fun didCrashOnPreviousRun(): Boolean {
		return crashlytics.a.g
	}

	override fun sendUnsentCrashReports() {
		crashlytics.a.e()
	}

	/**
	 * Only analytics_storage is put in the consent map, so the other three when blocks add
	 * nothing. Example: enabled=false yields a bundle with analytics_storage set to "denied".
	 */
	override fun setAnalyticsEnabled(enabled: Boolean) {
        val v = if (enabled) ConsentStatus.GRANTED else ConsentStatus.DENIED

        analytics.a.o(enabled);
        val firebaseAnalytics = analytics
        val consent = mapOf(Pair(ConsentType.ANALYTICS_STORAGE, v))

        // Each consent entry is passed on as a "granted"/"denied" bundle value
        val bundle = Bundle()
        when (consent[ConsentType.AD_STORAGE]) {
            ConsentStatus.GRANTED -> bundle.putString("ad_storage", "granted")
            ConsentStatus.DENIED -> bundle.putString("ad_storage", "denied")
            else -> {}
        }
        when (consent[ConsentType.ANALYTICS_STORAGE]) {
            ConsentStatus.GRANTED -> bundle.putString("analytics_storage", "granted")
            ConsentStatus.DENIED -> bundle.putString("analytics_storage", "denied")
            else -> {}
        }
        when (consent[ConsentType.AD_USER_DATA]) {
            ConsentStatus.GRANTED -> bundle.putString("ad_user_data", "granted")
            ConsentStatus.DENIED -> bundle.putString("ad_user_data", "denied")
            else -> {}
        }
        when (consent[ConsentType.AD_PERSONALIZATION]) {
            ConsentStatus.GRANTED -> bundle.putString("ad_personalization", "granted")
            ConsentStatus.DENIED -> bundle.putString("ad_personalization", "denied")
            else -> {}
        }
        firebaseAnalytics.a.p(bundle)
    }

	override fun setCrashlyticsCustomKey(key: String, value: String) {
		val core = crashlytics.a
		core.p.a.a(d_2(core, key, value));
	}

	/**
	 * The preference is written with apply(), so it reaches disk asynchronously after this method
	 * returns.
	 */
	override fun setCrashlyticsEnabled(enabled: Boolean) {
		val core: CrashlyticsCore = crashlytics.a
		val arbiter: DataCollectionArbiter = core.b
		// Stores the collection flag and opens or resets the collection gate
		synchronized(arbiter) {
			arbiter.f = false
			arbiter.g = enabled
			val editor: SharedPreferences.Editor = arbiter.a.edit()
			editor.putBoolean("firebase_crashlytics_collection_enabled", enabled)
			editor.apply()
			// Locks are taken as arbiter, then arbiter.c. Code that takes both must keep this
			// order to avoid deadlock.
			synchronized(arbiter.c) {
				if (arbiter.a()) {
					if (!arbiter.e) {
						arbiter.d.d(null)
						arbiter.e = true
					}
				} else if (arbiter.e) {
					// A completed TaskCompletionSource cannot be reset, so a new one is created.
					arbiter.d = TaskCompletionSource()
					arbiter.e = false
				}
			}
		}
	}

	override fun setCrashlyticsUserId(id: String) {
		val core = crashlytics.a
		core.p.a.a(com.google.firebase.crashlytics.internal.common.c_2(core, id, 1));
	}

	override fun setPerformanceEnabled(enabled: Boolean) {
		val firebasePerformance = performance
		// The whole update runs under this instance's monitor, so concurrent calls apply one at a
		// time.
		synchronized(firebasePerformance) {
			// Without an initialized FirebaseApp nothing is changed
			try {
				FirebaseApp.c()
			} catch (e: IllegalStateException) {
				return
			}
			// When this check fails, enabled is ignored and only the permanently disabled message
			// is logged.
			if (!firebasePerformance.e.f()) {
				val configResolver: ConfigResolver = firebasePerformance.e
				if (!configResolver.f()) {
					ConfigurationConstants.CollectionEnabled.d()
					// isEnabled is written only when this inner check passes. The assignment below
					// runs either way.
					configResolver.c.g("isEnabled", enabled)
				}
				firebasePerformance.i = enabled
				if (enabled) {
					FirebasePerformance.U.f("Firebase Performance is Enabled")
				} else if (firebasePerformance.i == false) {
					FirebasePerformance.U.f("Firebase Performance is Disabled")
				}
				return
			}
			FirebasePerformance.U.f("Firebase Performance is permanently disabled")
		}
	}

    init {
        _firebaseProvider = firebaseProvider;
		_log = log
    }
}
