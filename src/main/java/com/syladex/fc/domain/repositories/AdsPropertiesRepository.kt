/*
 * Reads and writes the stored personalized-ads mode as a PersonalizedAdsMode value.
 */
package com.syladex.fc.domain.repositories

import com.syladex.fc.domain.enums.PersonalizedAdsMode

interface AdsPropertiesRepository {

    fun isPersonalizedAdsIndex(): PersonalizedAdsMode

    fun setPersonalizedAdsIndex(value: PersonalizedAdsMode)

}
