/*
 * Gives each mode a string tag equal to its name, so a mode can be saved as text and restored from
 * it.
 */
package com.syladex.fc.dialogfragments.enums

public enum class LanguageSelectionMode(public val tag: String) {
    NATIVE_LANGUAGE_SELECTION("NATIVE_LANGUAGE_SELECTION"),
    LEARNING_LANGUAGE_SELECTION("LEARNING_LANGUAGE_SELECTION"),
    LANGUAGE("LANGUAGE"),
    ;

    public companion object {
        /**
         * The match is exact and case-sensitive, and an unknown tag returns null.
         */
        public fun findByTag(tag: String): LanguageSelectionMode? =
            LanguageSelectionMode.entries.firstOrNull { it.tag == tag }

        /**
         * Any tag that does not match, such as "native", falls back to NATIVE_LANGUAGE_SELECTION.
         */
        public fun findByTagOrNative(tag: String): LanguageSelectionMode =
            findByTag(tag) ?: LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION
    }
}
