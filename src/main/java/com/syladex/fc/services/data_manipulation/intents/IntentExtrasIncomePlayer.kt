/*
 * Carries a category id as an intent extra, packed as its decimal string.
 */
package com.syladex.fc.services.data_manipulation.intents

internal data class IntentExtrasIncomePlayer(val categoryId: Int) {

    val name: String = "IntentExtrasIncomePlayer"

    fun pack(): String {
        return categoryId.toString()
    }

    companion object {
        fun unpack(str: String): IntentExtrasIncomePlayer {
            // Surrounding whitespace is trimmed; non-numeric input throws NumberFormatException.
            val id = str.trim().toInt()
            return IntentExtrasIncomePlayer(id)
        }
    }
}
