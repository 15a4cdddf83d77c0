/*
 * Collects ad request settings on one RequestConfiguration.Builder that is created by the first
 * add call and reused by every later one. getConfiguration returns null until an add call has
 * stored that builder, so callers can skip applying any configuration.
 */
package com.syladex.fc.services.ads

import com.google.android.gms.ads.RequestConfiguration

import app.util2.Logger

internal class Configurations( private val _log: Logger )
{
    private var _requestConfigurationBuilder: RequestConfiguration.Builder? = null
    private val builder: RequestConfiguration.Builder
        get() {
            // Until something is stored, each read of this getter returns a new builder.
            if (_requestConfigurationBuilder != null) return _requestConfigurationBuilder!!

            return RequestConfiguration.Builder()
        }

    fun addOnlyNPA(){
        _log.error("===> enable NP ads")

        val b = builder
        b.setPublisherPrivacyPersonalizationState(RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED)
        _requestConfigurationBuilder = b
    }

    fun addTestDeviceIds(deviceId: String){
        _log.error("===> enable Test device")

        val b = builder
        // Replaces any earlier test device list with the fixed entry plus the given id.
        b.setTestDeviceIds(listOf("B3EEABB8EE11C2BE770B684D95219ECB", deviceId))
        _requestConfigurationBuilder = b
    }

    fun getConfiguration() : RequestConfiguration? {
        val b = _requestConfigurationBuilder
        return if(b != null) {
            // Builds a new RequestConfiguration on every call, from whatever settings have been
            // added so far.
            b.build()
        } else {
            null
        }
    }

}
