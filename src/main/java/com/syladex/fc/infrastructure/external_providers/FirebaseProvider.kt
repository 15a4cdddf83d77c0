/*
 * Exposes the three Firebase service instances; AndroidFirebaseProvider implements it with lazily
 * created ones.
 */
package com.syladex.fc.infrastructure.external_providers

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance

interface FirebaseProvider {
    val analytics: FirebaseAnalytics
    val crashlytics: FirebaseCrashlytics
    val performance: FirebasePerformance
}
