/*
 * Stores spaced-repetition settings in a named SharedPreferences file, currently the repeat box
 * order as an integer id. Values are keyed by the enum constant's name, for example
 * "REPEAT_BOX_ORDER_ID", through Boolean and Int overloads of getParam and setParam.
 */
package com.syladex.fc.infrastructure.preferences

import android.app.Application
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.infrastructure.utils.SharedPreferencesWrapper

class SpacedRepetitionPreferences(application: Application) {
    enum class Types(val key: String) {
        REPEAT_BOX_ORDER_ID(key = "repeat_box_order_id"),
    }

    private val PREFERENCES_NAME = "syladex_spaced_repetition_preferences"
    private val preference = SharedPreferencesWrapper()

    init {
        preference.init(application, PREFERENCES_NAME)
    }

    fun getParam(type: Types, defaultValue: Boolean): Boolean = preference.getBoolean(type.name, defaultValue)

    fun getRepeatBoxOrder(): RepeatBoxOrderType {
        val name = RepeatBoxOrderType.ASCENDING
        // The Int default selects the Int overload; when the key is unset or getTypeById returns
        // null for the stored id, the result falls back to ASCENDING.
        return RepeatBoxOrderType.getTypeById(getParam(type = Types.REPEAT_BOX_ORDER_ID, defaultValue = name.id)) ?: name
    }

    fun isExist(type: Types): Boolean = preference.contains(key = type.name)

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
     * Passing the integer id as the value routes this through the Int overload of setParam.
     */
    fun setRepeatBoxOrder(value: RepeatBoxOrderType) = setParam(type = Types.REPEAT_BOX_ORDER_ID, value = value.id)

    fun getParam(type: Types, defaultValue: Int): Int = preference.getInt(type.name, defaultValue)

    fun setParam(type: Types, value: Int) {
        val editor = preference.edit()
        editor.putInt(type.name, value)
        editor.commit()
    }
}
