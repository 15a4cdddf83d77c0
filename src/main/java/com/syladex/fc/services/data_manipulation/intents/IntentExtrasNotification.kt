/*
 * Carries a record id and a parent category id, packed as "recordId;parentCategoryId".
 */
package com.syladex.fc.services.data_manipulation.intents

internal data class IntentExtrasNotification(
    val recordId: Int,
    val parentCategoryId: Int
) {

    val name: String = "IntentExtrasNotification";

    fun pack(): String {
        return "${recordId};${parentCategoryId}"
    }

    companion object {
        fun unpack(str: String): IntentExtrasNotification {
            val split = str.split(";").map {
                it.trim()
            }
            // Reads fields in pack order, so "12;3" gives recordId 12 and parentCategoryId 3. A
            // string without ";" throws on split[1].
            return IntentExtrasNotification(split[0].toInt(), split[1].toInt())
        }
    }
}
