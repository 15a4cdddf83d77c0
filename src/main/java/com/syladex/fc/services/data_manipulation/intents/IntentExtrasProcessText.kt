/*
 * Carries text as an intent extra; pack and unpack pass the string through unchanged, so any text
 * round-trips.
 */
package com.syladex.fc.services.data_manipulation.intents

internal data class IntentExtrasProcessText(val textToProcess: String) {

    val name: String = "IntentExtrasProcessText"

    fun pack(): String {
        return textToProcess
    }

    companion object {
        fun unpack(str: String): IntentExtrasProcessText {
            return IntentExtrasProcessText(str)
        }
    }
}
