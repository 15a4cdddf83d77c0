/*
 * Sets SECOND_WAVE_USER_TYPE to 1 when the RANDOM_WORDS preference key still exists or when
 * isParam reports true for RATE_US_COUNTER.
 */
package com.syladex.fc.presentation.features.main.checkers.updates.items

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.main.checkers.updates.enums.Settings

internal object UpdatePreferencesRegardingFreeRestrictions {
    private const val SECOND_WAVE_USER = 1;

    fun update(params: PreferenceParams) {
        val prefs = params.sharedPreference
        Settings.RANDOM_WORDS.also {
            if (prefs.contains(it.fullName)) {
                params.setParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE, SECOND_WAVE_USER)
                // Returns early so the flag is written only once. The RATE_US_COUNTER check
                // decides only for users without the RANDOM_WORDS key.
                return
            }
        }

        if (params.isParam(PreferenceParams.Types.RATE_US_COUNTER)) {
            params.setParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE, SECOND_WAVE_USER)
        }
    }
}
