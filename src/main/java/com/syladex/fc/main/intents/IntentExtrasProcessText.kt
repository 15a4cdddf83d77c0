/*
 * Wraps text to process; packing and unpacking pass the string through unchanged, so any text
 * round-trips as is.
 */
package com.syladex.fc.main.intents

data class IntentExtrasProcessText(val textToProcess: String) {
    val name = "IntentExtrasProcessText"
    fun pack(): String {
        return textToProcess
    }

    companion object {
        fun unpack(str :String): IntentExtrasProcessText {
            return IntentExtrasProcessText(str)
        }
    }
}
