/*
 * Keeps a few boolean and integer settings in a named SharedPreferences file, using each Types
 * constant's name as its key; every setter and removeParam commits its edit straight away.
 */
package com.syladex.fc.infrastructure.preferences

import android.app.Application
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper

class WorkingPreferences(application: Application){
    enum class Types {
        GAME_MODEL_CURRENT_CATEGORY_ID,
        GAME_MODEL_CURRENT_GAME_TYPE_ID,
        GAME_MODEL_INTERMEDIATE_REPETITION
    }

    private val PREFERENCES_NAME = "syladex_working_preferences"
    /**
     * init runs inside apply, so the wrapper is set up before any method below uses it.
     */
    private val preference: SharedPreferencesWrapper = SharedPreferencesWrapper().apply { init(application, PREFERENCES_NAME) }

    fun getParam(type: Types, defaultValue: Boolean): Boolean {
        return preference.getBoolean(type.name, defaultValue)
    }

    fun isExist(type: Types): Boolean {
        return preference.contains(type.name)
    }

    fun removeParam(type: Types) {
        val editor = preference.edit()
        editor.remove(type.name)
        editor.commit()
    }

    fun setParam(type: Types, value: Boolean) {
        val editor = preference.edit()
        editor.putBoolean(type.name, value)
        editor.commit()
    }

    /**
     * Kotlin picks this overload from the default's type: getParam(GAME_MODEL_CURRENT_CATEGORY_ID,
     * 0) reads an integer, while passing false reads a boolean under the same key.
     */
    fun getParam(type: Types, defaultValue: Int): Int {
        return preference.getInt(type.name, defaultValue)
    }

    fun setParam(type: Types, value: Int) {
        val editor = preference.edit()
        editor.putInt(type.name, value)
        editor.commit()
    }
}
