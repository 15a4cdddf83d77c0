/*
 * Decides the active language pair by combining the FIRST and SECOND languages and a direction
 * from LanguagePreferencesSource with the pairs found in the database, and writes choices back to
 * the preferences. currentLanguagePair is seeded from the languagePair getter at construction.
 */
package com.syladex.fc.data_layer.repositories

import W4.K_2

import com.syladex.fc.data_layer.sources.LanguagePreferencesSource
import com.syladex.fc.mvp.base.BaseRepository
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty

import z2.j_2
import z2.m_2
import z2.p_2

class LanguageRepository(
    databaseRepository: DatabaseRepository,
    languagePreferencesSource: LanguagePreferencesSource,
    parentCoroutineScope: K_2,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.factory
) : BaseRepository(parentCoroutineScope, disposableFactory) {

    private val _databaseRepository: DatabaseRepository = databaseRepository
    private val _languagePreferencesSource: LanguagePreferencesSource = languagePreferencesSource
    /**
     * Computed once while the object is built, so construction already reads the preferences and
     * the database and may save a fallback pair.
     */
    val currentLanguagePair: LiveProperty<m_2> =
        LiveProperty(
            scope = _scope,
            initialData = languagePair
        )

    val languagePair: m_2
        get() {
            // Missing preferences default to ENG and FRE.
            val firLangFromPrefs: p_2 = _languagePreferencesSource.getLanguage(j_2.FIRST) ?: p_2.ENG
            val secLangFromPrefs: p_2 = _languagePreferencesSource.getLanguage(j_2.SECOND) ?: p_2.FRE
            val languageDirection: Boolean = _languagePreferencesSource.getLanguageDirection()
            val userLanguages: List<m_2> = _databaseRepository.userLanguagePairs
            var isSaveRequired: Boolean = false
            var result: m_2 = m_2()
                .apply {
                    setLanguage(j_2.FIRST, firLangFromPrefs)
                    setLanguage(j_2.SECOND, secLangFromPrefs)
                    J(languageDirection)
                }
            // Fall back to the first pair from the database when the stored pair is not among them
            if (userLanguages.isNotEmpty()) {
                if (userLanguages.firstOrNull { it.o0(firLangFromPrefs, secLangFromPrefs) } == null) {
                    result = userLanguages.first().y0()
                    isSaveRequired = true
                }
            }
            // Saving happens only when the fallback replaced the stored pair, so a matching stored
            // pair causes no write.
            val normalized: m_2 = result.y0()
            if (isSaveRequired)
                saveLanguagePair(normalized)
            return normalized
        }

    /**
     * Checks the stored preferences only, so the ENG and FRE defaults used by languagePair do not
     * count as selected.
     */
    val isRequiredLanguagesSelected: Boolean
        get() = _languagePreferencesSource.getLanguage(j_2.FIRST) != null && _languagePreferencesSource.getLanguage(j_2.SECOND) != null

    /**
     * Writes both languages and the direction from the y0 copy, not from the argument as passed.
     */
    fun saveLanguagePair(languagePair: m_2) {
        val languagePairCopy: m_2 = languagePair.y0()
        _languagePreferencesSource.setLanguage(j_2.FIRST, languagePairCopy.S())
        _languagePreferencesSource.setLanguage(j_2.SECOND, languagePairCopy.l0())
        _languagePreferencesSource.setLanguageDirection(languagePairCopy.N())
    }

}
