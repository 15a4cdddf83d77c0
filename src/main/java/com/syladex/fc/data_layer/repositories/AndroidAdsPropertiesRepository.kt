/*
 * Exposes the personalized-ads mode kept in AdsPreferencesSource and mirrors it in an
 * AtomicReference field.
 */
package com.syladex.fc.data_layer.repositories

import com.syladex.fc.data_layer.sources.AdsPreferencesSource
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.domain.repositories.AdsPropertiesRepository

import java.util.concurrent.atomic.AtomicReference

class AndroidAdsPropertiesRepository(adsPreferencesSource: AdsPreferencesSource) : AdsPropertiesRepository {
    private val _adsPreferencesSource: AdsPreferencesSource = adsPreferencesSource
    private val _onlyNotPersonalizedAds: AtomicReference<PersonalizedAdsMode> = AtomicReference(adsPreferencesSource.personalizedAdsIndex)

    override fun isPersonalizedAdsIndex(): PersonalizedAdsMode {
        // Re-reads the source on every call, so the cached value only reflects the latest read or
        // write.
        _onlyNotPersonalizedAds.set(_adsPreferencesSource.personalizedAdsIndex)
        return _onlyNotPersonalizedAds.get()
    }

    override fun setPersonalizedAdsIndex(value: PersonalizedAdsMode) {
        // The source is written before the cache, so a following read returns the same value.
        _adsPreferencesSource.personalizedAdsIndex = value
        _onlyNotPersonalizedAds.set(value)
    }
}
