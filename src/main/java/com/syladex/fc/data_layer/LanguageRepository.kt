/*
 * Chooses the active language pair from stored preferences and keeps it consistent with the
 * categories in the database. getLanguagePair reads the preferred languages and direction,
 * compares them with the pair of every base, and, when no base matches, switches to the first
 * base's pair and saves it through saveLanguagePair. Preferences are always written in normalized
 * form.
 */
package com.syladex.fc.data_layer

import Y1.Language
import Y1.LanguagePair
import Y1.LanguagePosition
import com.syladex.fc.data_layer.sources.LanguagePreferencesSource
import com.syladex.fc.mvp.base.BaseRepository
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import kotlinx.coroutines.CoroutineScope

class LanguageRepository (
    databaseRepository: DatabaseRepository,
    languagePreferencesSource: LanguagePreferencesSource,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
): BaseRepository(disposableFactory, parentCoroutineScope) {

    private val _databaseRepository: DatabaseRepository = databaseRepository
    private val _languagePreferencesSource: LanguagePreferencesSource = languagePreferencesSource

    /**
     * Builds one pair per base, so the list may hold duplicates and follows the database's base
     * order.
     */
    private fun getListOfLanguagePairsInDatabase(): MutableList<LanguagePair> = mutableListOf<LanguagePair>().apply {
        val entireDataBase = _databaseRepository.entireDataBase!!

        for (base in entireDataBase.bases) {
            val languagePair = LanguagePair().apply {
                setLanguages(base.getLanguage(LanguagePosition.FIRST), base.getLanguage(LanguagePosition.SECOND))
            }
            add(languagePair)
        }
    }

    fun getLanguagePair(): LanguagePair {
        // Missing preferences fall back to ENG and FRE, but these defaults are saved only if the
        // database forces a different pair.
        val firstLanguage = _languagePreferencesSource.getLanguage(LanguagePosition.FIRST) ?: Language.ENG
        val secondLanguage = _languagePreferencesSource.getLanguage(LanguagePosition.SECOND) ?: Language.FRE
        val languageDirection = _languagePreferencesSource.getLanguageDirection()
        val listOfLanguagePairsInDatabase = getListOfLanguagePairsInDatabase()

        var pairToReturn = LanguagePair().apply {
            setLanguage(LanguagePosition.FIRST, firstLanguage)
            setLanguage(LanguagePosition.SECOND, secondLanguage)
            this.languageDirection = languageDirection
        }

        var needToSaveNewPair = false

        // With an empty database the preferred pair is kept unchecked; with preferences ENG/FRE
        // and bases holding only some other pair X/Y, nothing matches, so X/Y is returned and
        // saved.
        if (listOfLanguagePairsInDatabase.isNotEmpty()) {
            val pairThatMatches = listOfLanguagePairsInDatabase.firstOrNull { it.matches(firstLanguage, secondLanguage) }
            if (pairThatMatches == null) {
                pairToReturn = listOfLanguagePairsInDatabase.first().normalized

                needToSaveNewPair = true
            }
        }

        pairToReturn = pairToReturn.normalized

        if (needToSaveNewPair) {
            saveLanguagePair(pairToReturn)
        }

        return pairToReturn
    }

    /**
     * Checks the stored values only, unlike getLanguagePair, which substitutes defaults when they
     * are missing.
     */
    fun isRequiredLanguagesSelected(): Boolean {
        return (_languagePreferencesSource.getLanguage(LanguagePosition.FIRST) != null) &&
                (_languagePreferencesSource.getLanguage(LanguagePosition.SECOND) != null)
    }

    fun saveLanguagePair(languagePair: LanguagePair) {
        val pairToSave = languagePair.normalized
        _languagePreferencesSource.setLanguage(LanguagePosition.FIRST, pairToSave.firstOriginalLanguage)
        _languagePreferencesSource.setLanguage(LanguagePosition.SECOND, pairToSave.secondOriginalLanguage)
        _languagePreferencesSource.setLanguageDirection(pairToSave.languageDirection)
    }

    override fun onClosed() {}

    override fun onInit() {}
}
