/*
 * Packs a category id to its decimal string and back; unpack trims first, so " 42 " gives 42, and
 * non-numeric text throws.
 */
package com.syladex.fc.main.intents

data class IntentExtrasIncomePlayer(val categoryId: Int) {
    val name = "IntentExtrasIncomePlayer"
    fun pack(): String {
        return "$categoryId"
    }

    companion object {
        fun unpack(str :String): IntentExtrasIncomePlayer {
            return IntentExtrasIncomePlayer(str.trim().toInt())
        }
    }
}
