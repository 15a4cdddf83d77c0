/*
 * Error object holding stored items and reducing them to the language pairs they touch.
 */
package com.syladex.fc.app_settings.types

import com.syladex.fc.base.sqlite.IBase

import z2.LanguagePair

class DatabaseIntegrityError(private val wrongStoredCategories: List<IBase>) : SystemHealthError {

    fun getTouchedLanguagePairs(): List<LanguagePair> {
        val result = mutableListOf<LanguagePair>()
        wrongStoredCategories.forEach { error ->
            result.firstOrNull { languagePair -> languagePair.isMatching(error.languagePair.firstLanguage, error.languagePair.secondLanguage) } ?: let {
                result.add(error.languagePair.duplicate().also { it.setReversed(false) })
            }
        }
        return result
    }
}
