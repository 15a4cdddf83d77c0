/*
 * Persists the personalized-ads mode as its integer id in a dedicated SharedPreferences file
 * opened in the constructor, and maps it back to a PersonalizedAdsMode on read.
 */
package com.syladex.fc.data_layer.sources

import android.app.Application
import com.syladex.fc.data.SharedPreferencesWrapper
import com.syladex.fc.domain.enums.PersonalizedAdsMode

class AdsPreferencesSource(application: Application) {
    private enum class Types(val tag:String) {
        PersonalizedAdsIndex("PersonalizedAdsIndex");
    }

    private val PREFERENCES_NAME = "syladex_ads_preferences"
    private val preference = SharedPreferencesWrapper()

    init {
        preference.init(application, PREFERENCES_NAME)
    }

    fun getPersonalizedAdsIndex() : PersonalizedAdsMode {
        val index = preference.getInt(Types.PersonalizedAdsIndex.tag, PersonalizedAdsMode.UNFETCHED.id)
        // A missing key yields UNFETCHED.id, and an id that matches no mode also falls back to
        // UNFETCHED, so the getter never returns null.
        return PersonalizedAdsMode.getByIdOrNull(index)
                ?: PersonalizedAdsMode.UNFETCHED
    }

    fun setPersonalizedAdsIndex(mode: PersonalizedAdsMode) {
        preference.edit().apply {
            putInt(Types.PersonalizedAdsIndex.tag, mode.id)
        }.commit()
    }
}
