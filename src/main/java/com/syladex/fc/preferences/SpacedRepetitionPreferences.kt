/*
 * Stores the spaced-repetition ordering choice in a SharedPreferences file of its own, with typed
 * Boolean and Int get/set helpers that each open an editor and commit it.
 */
package com.syladex.fc.preferences

import android.app.Application

import com.syladex.fc.data.SharedPreferencesWrapper
import com.syladex.fc.domain.enums.RepeatBoxOrderType

class SpacedRepetitionPreferences(application: Application) {
    enum class Types(val key: String) {
        REPEAT_BOX_ORDER_ID("repeat_box_order_id")
    }

    private val PREFERENCES_NAME = "syladex_spaced_repetition_preferences"
    private val preference = SharedPreferencesWrapper()

    init {
        preference.init(application, PREFERENCES_NAME)
    }

    /**
     * Stored as the enum's integer id. An absent entry reads as ASCENDING's id, and an id that
     * getTypeById does not match also falls back to ASCENDING.
     */
    var repeatBoxOrder: RepeatBoxOrderType
        get() = RepeatBoxOrderType.getTypeById(
            getParam(
                Types.REPEAT_BOX_ORDER_ID,
                RepeatBoxOrderType.ASCENDING.id
            )
        ) ?: RepeatBoxOrderType.ASCENDING
        set(value) {
            setParam(Types.REPEAT_BOX_ORDER_ID, value.id)
        }

    /**
     * These helpers key entries by the enum constant's name, for example REPEAT_BOX_ORDER_ID, not
     * by the Types key string.
     */
    fun isExist(type: Types): Boolean {
        return preference.contains(type.name)
    }

    fun removeParam(type: Types) {
        var editor = preference.edit()
        editor.remove(type.name)
        editor.commit()
    }

    /**
     * Every setter opens a fresh editor and commits it before returning.
     */
    fun setParam(type: Types, value: Boolean) {
        var editor = preference.edit()
        editor.putBoolean(type.name, value)
        editor.commit()
    }

    fun getParam(type: Types, defaultValue: Boolean): Boolean {
        return preference.getBoolean(type.name, defaultValue)
    }

    fun setParam(type: Types, value: Int) {
        var editor = preference.edit()
        editor.putInt(type.name, value)
        editor.commit()
    }

    fun getParam(type: Types, defaultValue: Int): Int {
        return preference.getInt(type.name, defaultValue)
    }

}
