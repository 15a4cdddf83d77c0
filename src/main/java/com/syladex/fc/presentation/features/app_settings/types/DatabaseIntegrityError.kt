/*
 * Holds the wrongly stored categories as a SystemHealthError and reduces them to the distinct
 * language pairs they touch.
 */
package com.syladex.fc.presentation.features.app_settings.types

import com.syladex.fc.base.sqlite.IBase

import app.grammar.LanguagePair2 as LanguagePair

class DatabaseIntegrityError(
    private val wrongStoredCategories: List<IBase>
) : SystemHealthError {

    fun getTouchedLanguagePairs(): List<LanguagePair> {
        val distinct = mutableListOf<LanguagePair>()
        // A category adds nothing if an earlier entry containsBoth of its stored languages, so
        // many categories on one pair yield one normalized, non-reversed entry.
        wrongStoredCategories.forEach { category ->
            val alreadyExists = distinct.any { existsPair ->
                existsPair.containsBoth(category.getLanguagePair().firstStored, category.getLanguagePair().secondStored)
            }

            if (!alreadyExists) {
                distinct += category.getLanguagePair()
                    .normalized()
                    .also { it.reversed = false }
            }
        }

        return distinct
    }
}
