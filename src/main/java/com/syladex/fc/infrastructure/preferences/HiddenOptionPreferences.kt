/*
 * Reads two boolean flags from PreferenceParams, one for Multitran and one for Yandex, each
 * passing false as the default when the parameter is unset.
 */
package com.syladex.fc.infrastructure.preferences

class HiddenOptionPreferences(
    preferences: PreferenceParams
) {
    private val _preferences = preferences

    fun isMultitranEnabled(): Boolean {
        return _preferences.getParam(
            PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API,
            false
        )
    }

    fun isYandexEnabled(): Boolean {
        return _preferences.getParam(
            PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_YANDEX_API,
            false
        )
    }

}
