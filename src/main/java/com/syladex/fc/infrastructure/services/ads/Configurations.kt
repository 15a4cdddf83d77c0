/*
 * Collects ad request settings in one builder: each add method reuses the stored builder or starts
 * one, applies its setting and stores it back, and getConfiguration builds from it.
 */
package com.syladex.fc.infrastructure.services.ads

import app.util2.Logger as c_2
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.RequestConfiguration.Builder
import com.google.android.gms.ads.RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED

internal class Configurations(_log: c_2) {
    /**
     * Stays null until an add method runs, and while null, getConfiguration returns null.
     */
    private var _requestConfigurationBuilder: Builder? = null
    private val _log = _log

    /**
     * Does not store a new builder itself, so callers must assign the result back to keep it.
     */
    private fun getBuilder(): Builder? {
        var builder = _requestConfigurationBuilder
        if (builder == null) {
            builder = Builder()
        }
        return builder
    }

    fun getConfiguration(): RequestConfiguration? {
        _requestConfigurationBuilder?.let {
            return@getConfiguration it.a()
        }

        return null
    }

    fun addOnlyNPA() {
        _log.error("===> enable NP ads")

        _requestConfigurationBuilder = getBuilder()!!
            .b(DISABLED)
    }

    fun addTestDeviceIds(deviceId: String) {
        _log.error("===> enable Test device")

        _requestConfigurationBuilder = getBuilder()!!
            .c(
                listOf(
                    "YOUR_TEST_DEVICE_ID"
                    , deviceId
                )
            )
    }
}
