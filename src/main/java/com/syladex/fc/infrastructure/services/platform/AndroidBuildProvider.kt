/*
 * Exposes build-time debug switches as lazy properties. getDebugFlag ignores the resource id it is
 * given and returns false, so every switch reads false.
 */
package com.syladex.fc.infrastructure.services.platform

import android.content.Context
import com.syladex.fc.R
import com.syladex.fc.domain.interfaces.BuildProvider

class AndroidBuildProvider(context: Context) : BuildProvider {

    private val _applicationContext = context.applicationContext

    // Debug flags are always off in this build.
    private fun getDebugFlag(resourceId: Int): Boolean {
        return false
    }

    /**
     * Each value is computed once, on first access, and then cached.
     */
    override val showConsumeInAppPurchaseOption by lazy {
        getDebugFlag(R.bool.showConsumeInAppPurchaseOption)
    }

    override val forceAutoPlayMode by lazy {
        getDebugFlag(R.bool.forceAutoPlayMode)
    }

    override val showCrashlyticsTestPreferences by lazy {
        getDebugFlag(R.bool.showCrashlyticsTestPreferences)
    }

    override val showReleaseInDebug by lazy {
        getDebugFlag(R.bool.showReleaseInDebug)
    }
}
