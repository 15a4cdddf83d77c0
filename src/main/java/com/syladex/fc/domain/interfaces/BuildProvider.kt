/*
 * Exposes four read-only build flags whose values each implementation decides.
 */
package com.syladex.fc.domain.interfaces

interface BuildProvider {
    val forceAutoPlayMode: Boolean
    val showReleaseInDebug: Boolean
    val showCrashlyticsTestPreferences: Boolean
    val showConsumeInAppPurchaseOption: Boolean
}
