/*
 * Supplies the Firebase analytics, crash reporting and performance instances, and each one is
 * fetched only on first access through lazy.
 */
package com.syladex.fc.infrastructure.external_providers

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance

class AndroidFirebaseProvider(context: Context) : FirebaseProvider {

    /**
     * Holds the application context and not the passed one, so this long-lived object does not
     * keep an activity alive.
     */
    private val _applicationContext = context.applicationContext

    override val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(_applicationContext) }
    override val crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }
    override val performance: FirebasePerformance by lazy { FirebasePerformance.getInstance() }
}
