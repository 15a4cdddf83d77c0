/*
 * Maps language-selection modes to their string tags, with lookups that return null or fall back
 * to native selection when a tag is unknown.
 */
package com.syladex.fc.presentation.dialogfragments.enums

enum class LanguageSelectionMode(val tag: String) {
    NATIVE_LANGUAGE_SELECTION("NATIVE_LANGUAGE_SELECTION"),
    LEARNING_LANGUAGE_SELECTION("LEARNING_LANGUAGE_SELECTION"),
    LANGUAGE("LANGUAGE");

    companion object {
        fun findByTag(tag: String): LanguageSelectionMode? {
            for (enum in entries) {
                if (enum.tag == tag) {
                    return enum
                }
            }
            return null
        }

        /**
         * An unknown tag yields NATIVE_LANGUAGE_SELECTION, so this lookup never actually returns
         * null.
         */
        fun findByTagOrNative(tag: String): LanguageSelectionMode? {
            return findByTag(tag) ?: NATIVE_LANGUAGE_SELECTION
        }
    }
}
