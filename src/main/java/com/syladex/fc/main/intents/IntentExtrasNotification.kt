/*
 * Packs a record id and a parent category id into one semicolon-separated string and parses that
 * string back.
 */
package com.syladex.fc.main.intents

data class IntentExtrasNotification(val recordId: Int, val parentCategoryId: Int) {
    val name = "IntentExtrasNotification"

    fun pack(): String {
        return "$recordId;$parentCategoryId"
    }

    companion object {
        fun unpack(str :String): IntentExtrasNotification {
            // Example: "12; 3" gives recordId 12 and parentCategoryId 3; fewer than two parts
            // throws, and extra parts are ignored.
            val elements = str.split(";").map { it.trim() }
            return IntentExtrasNotification(elements[0].toInt(), elements[1].toInt())
        }
    }
}
