package com.syladex.fc.infrastructure.preferences

import android.app.Application
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper

/**
 * Counters and the last time for the in-app review prompt, in their own SharedPreferences file.
 */
class ReviewPreferences(application: Application) {
    /**
     * Keys are the constant names, so renaming a constant loses its stored value.
     */
    enum class Types {
        NUMBER_OF_RUNS,
        NUMBER_OF_ACTIONS,
        NUMBER_OF_REVIEWS,
        REVIEW_US_LAST_TIME
    }

    private val PREFERENCES_NAME = "syladex_review_preferences"
    private val preference: SharedPreferencesWrapper = SharedPreferencesWrapper().apply { init(application, PREFERENCES_NAME) }

    /**
     * With saveDefault, an absent value is stored as the default, so for example the first read
     * of REVIEW_US_LAST_TIME fixes the time that later delays count from.
     */
    fun getLong(type: Types, saveDefault: Boolean, defaultValue: Long = 0L): Long {
        if (saveDefault && !preference.contains(type.name)) {
            setLong(type, defaultValue)
        }
        return preference.getLong(type.name, defaultValue)
    }

    fun setLong(type: Types, value: Long) {
        val editor = preference.edit()
        editor.putLong(type.name, value)
        editor.commit()
    }
}
