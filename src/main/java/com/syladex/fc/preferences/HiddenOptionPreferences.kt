/*
 * Exposes two read-only flags from the shared PreferenceParams store; each re-reads its
 * hidden-settings entry on every access and reports false when it is unset.
 */
package com.syladex.fc.preferences

class HiddenOptionPreferences(preferences: PreferenceParams) {
    private val _preferences = preferences

    val isMultitranEnabled: Boolean
        get() {
            return _preferences.getParam(
                    PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_MULTITRAN_API, false
            )
        }

    val isYandexEnabled: Boolean
        get() {
            return _preferences.getParam(
                    PreferenceParams.Types.HIDDEN_SETTINGS_ENABLE_YANDEX_API, false
            )
        }
}
