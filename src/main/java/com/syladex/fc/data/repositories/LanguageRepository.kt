/*
 * Resolves the working language pair from the stored preferences and the user's pairs in the
 * database, and saves a chosen pair back to preferences. Unset stored languages default to ENG and
 * FRE. If the database has pairs and none contains both stored languages, the first pair replaces
 * them and is saved at once. Pairs are normalized before being returned or saved.
 */
package com.syladex.fc.data.repositories

import com.syladex.fc.app.base.BaseRepository
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.data.sources.LanguagePreferencesSource
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import kotlinx.coroutines.CoroutineScope

class LanguageRepository(
    private val _databaseRepository: DatabaseRepository,
    private val _languagePreferencesSource: LanguagePreferencesSource,
    parentCoroutineScope: CoroutineScope
) : BaseRepository(parentCoroutineScope) {

    /**
     * Computed once at construction, so building the repository may already write preferences;
     * saveLanguagePair does not refresh this property.
     */
    val currentLanguagePair: LiveProperty<LanguagePair> = LiveProperty(scope, getLanguagePair())

    fun getLanguagePair(): LanguagePair {
        val defaultLang1 = _languagePreferencesSource.getLanguage(LanguageSide.FIRST) ?: Language.ENG
        val defaultLang2 = _languagePreferencesSource.getLanguage(LanguageSide.SECOND) ?: Language.FRE
        val defaultReversed = _languagePreferencesSource.getLanguageDirection()
        val pairs = _databaseRepository.getUserLanguagePairs()

        val originPair = LanguagePair().also {
            it.languages[0] = defaultLang1
            it.languages[1] = defaultLang2
            it.reversed = defaultReversed
        }
        // Set only on the fallback branch, the one case where the resolved pair is written back.
        var empty = false
        // Falls back to the first user pair when the stored languages match none of them
        val correctPair = if (pairs.isNotEmpty()) {
            if (pairs.find { it.containsBoth(defaultLang1, defaultLang2) } != null) {
                originPair
            } else {
                pairs.first().normalized().also { empty = true }
            }
        } else {
            // With no user pairs, the stored or default languages are used and nothing is saved.
            originPair
        }

        val normalized = correctPair.normalized()
        if (empty) {
            saveLanguagePair(normalized)
        }
        return normalized
    }

    /**
     * Unlike getLanguagePair, this ignores the ENG and FRE defaults and is true only when both
     * sides were actually stored.
     */
    fun isRequiredLanguagesSelected(): Boolean {
        val lang1 = _languagePreferencesSource.getLanguage(LanguageSide.FIRST)
        return lang1 != null && _languagePreferencesSource.getLanguage(LanguageSide.SECOND) != null
    }

    fun saveLanguagePair(languagePair: LanguagePair) {
        // Normalizing here lets callers pass an unnormalized pair.
        val normalized = languagePair.normalized()
        _languagePreferencesSource.setLanguage(LanguageSide.FIRST, normalized.getFirstOriginalLanguage())
        _languagePreferencesSource.setLanguage(LanguageSide.SECOND, normalized.getSecondOriginalLanguage())
        _languagePreferencesSource.setLanguageDirection(normalized.reversed)
    }
}
