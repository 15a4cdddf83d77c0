/*
 * Keeps the personalized-ads mode in the preferences source and in an in-memory atomic copy. Reads
 * re-fetch the stored value into the copy before returning it, and writes go to storage first and
 * then to the copy.
 */
package com.syladex.fc.data.repositories

import com.syladex.fc.data.sources.AdsPreferencesSource
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.domain.repositories.AdsPropertiesRepository

import java.util.concurrent.atomic.AtomicReference

class AndroidAdsPropertiesRepository(
    adsPreferencesSource: AdsPreferencesSource
) : AdsPropertiesRepository {

    private val _adsPreferencesSource: AdsPreferencesSource = adsPreferencesSource

    private val _onlyNotPersonalizedAds: AtomicReference<PersonalizedAdsMode> =
        AtomicReference(adsPreferencesSource.personalizedAdsIndex)

    /**
     * Each call re-reads the source, so a value changed directly in preferences is seen at once
     * rather than the copy taken at construction.
     */
    override fun isPersonalizedAdsIndex(): PersonalizedAdsMode {
        _onlyNotPersonalizedAds.set(_adsPreferencesSource.personalizedAdsIndex)
        return _onlyNotPersonalizedAds.get()
    }

    override fun setPersonalizedAdsIndex(value: PersonalizedAdsMode) {
        _adsPreferencesSource.personalizedAdsIndex = value
        _onlyNotPersonalizedAds.set(value)
    }
}
