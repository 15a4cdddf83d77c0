/*
 * Stores the personalized-ads mode in its own SharedPreferences file by saving the mode's integer
 * id under a single key and turning it back into a PersonalizedAdsMode when read.
 */
package com.syladex.fc.data.sources

import android.app.Application
import android.content.SharedPreferences
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper

class AdsPreferencesSource(application: Application) {

    private val PREFERENCES_NAME = "syladex_ads_preferences"

    enum class Types(val tag: String) {
        PersonalizedAdsIndex("PersonalizedAdsIndex"),
    }

    private val preference: SharedPreferencesWrapper = SharedPreferencesWrapper().apply {
        init(application, PREFERENCES_NAME)
    }

    var personalizedAdsIndex: PersonalizedAdsMode
        get() {
            val id = preference.getInt(key = Types.PersonalizedAdsIndex.tag, default = PersonalizedAdsMode.UNFETCHED.id)
            // A missing key reads as UNFETCHED's id, and an id that getByIdOrNull cannot match
            // also falls back to UNFETCHED, so the getter never returns null.
            return PersonalizedAdsMode.getByIdOrNull(id) ?: PersonalizedAdsMode.UNFETCHED
        }
        set(mode) {
            val editor: SharedPreferences.Editor = preference.edit()
            editor.putInt(
                Types.PersonalizedAdsIndex.tag,
                mode.id
            )
            // commit writes the change to disk synchronously before the setter returns.
            editor.commit()
        }

}
