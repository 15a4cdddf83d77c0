/*
 * Stores Boolean and Int settings in a named SharedPreferences file, keyed by the names of the
 * Types constants. Every write is committed synchronously, which is why the ApplySharedPref lint
 * warning is suppressed.
 */
package com.syladex.fc.preferences

import android.annotation.SuppressLint
import android.app.Application
import com.syladex.fc.data.SharedPreferencesWrapper

@SuppressLint("ApplySharedPref")
class WorkingPreferences(application: Application) {

    enum class Types {
        GAME_MODEL_CURRENT_CATEGORY_ID,
        GAME_MODEL_CURRENT_GAME_TYPE_ID,

        GAME_MODEL_INTERMEDIATE_REPETITION,
    }

    private val PREFERENCES_NAME: String = "syladex_working_preferences"
    private val preference: SharedPreferencesWrapper = SharedPreferencesWrapper()

    init {
        preference.init(application, PREFERENCES_NAME)
    }

    /**
     * The key is the constant's name, so renaming a constant leaves its stored value unreachable.
     */
    fun getParam(type: Types, defaultValue: Boolean): Boolean {
        return preference.getBoolean(type.name, defaultValue)
    }

    fun isExist(type: Types): Boolean {
        return preference.contains(type.name)
    }

    /**
     * After removal, isExist returns false and getParam falls back to the given default.
     */
    fun removeParam(type: Types) {
        preference.edit().also {
            it.remove(type.name)
        }.commit()
    }

    /**
     * commit blocks until the write finishes.
     */
    fun setParam(type: Types, value: Boolean) {
        preference.edit().also {
            it.putBoolean(type.name, value)
        }.commit()
    }

    fun getParam(type: Types, defaultValue: Int): Int {
        return preference.getInt(type.name, defaultValue)
    }

    fun setParam(type: Types, value: Int) {
        preference.edit().also {
            it.putInt(type.name, value)
        }.commit()
    }

}
