/*
 * Sets the second-wave user type to 1 when the random-words key still exists or the rate-us
 * counter is set; otherwise it leaves the type unchanged.
 */
package com.syladex.fc.updates.updates

import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.updates.enums.Settings

object UpdatePreferencesRegardingFreeRestrictions {

    fun update(params: PreferenceParams) {
        val secondWaveUserType = 1
       if (params.sharedPreference.contains(Settings.RANDOM_WORDS.fullName)) {
           // The value is written through the singleton, not through the passed params.
           PreferenceParams.getInstance().setParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE, secondWaveUserType)
        return
       }else if (params.isParam(PreferenceParams.Types.RATE_US_COUNTER)) {
           PreferenceParams.getInstance().setParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE, secondWaveUserType)
       }
    }

}
