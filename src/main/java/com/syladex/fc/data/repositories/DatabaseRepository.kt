/*
 * Exposes the whole database and builds new category bases from a map of language names. Language
 * pairs are read from existing bases, and new bases are created through the factory with
 * languages, names and dates filled in.
 */
package com.syladex.fc.data.repositories

import com.syladex.fc.app.base.BaseRepository
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase

import java.util.Date

import kotlinx.coroutines.CoroutineScope

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import app.util2.currentDate

import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide

class DatabaseRepository(
    databaseFactory: Factory,
    database: IEntireDataBase,
    parentCoroutineScope: CoroutineScope) : BaseRepository(parentCoroutineScope) {

    private val _databaseFactory: Factory = databaseFactory
    private val _database: IEntireDataBase = database

    fun getEntireDataBase(): IEntireDataBase = _database

    fun getUserLanguagePairs(): List<LanguagePair2> {
        val result = mutableListOf<LanguagePair2>()
        // Pairs are kept in the order first seen, and duplicates are removed by `LanguagePair2`
        // equality, so two bases with the same languages add one pair.
        val bases = getEntireDataBase().bases
        for (base in bases) {
            val languagePair = LanguagePair2().apply {
                setLanguages(base.getLanguage(LanguageSide.FIRST), base.getLanguage(LanguageSide.SECOND))
            }
            if (result.contains(languagePair).not()) {
                result.add(languagePair)
            }
        }
        return result.toList()
    }

    fun createCategory(names: Map<LanguageType, String>, creationDate: Date? = null, lastUpdateDate: Date? = null): Result {
        val currentDate = currentDate()
        // Only the first two keys in the map's iteration order are used and any further keys are
        // ignored. With fewer than two keys a FailureResult is returned.
        val firstLanguage = names.keys.toList().getOrNull(0)
        val secondLanguage = names.keys.toList().getOrNull(1)
        if (firstLanguage == null || secondLanguage == null) {
            return FailureResult(ErrorDetails("DatabaseRepository::createCategory cannot create category with firstLanguage = $firstLanguage, secondLanguage = $secondLanguage"))
        }
        val category = LanguagePair2().apply {
            setLanguages(firstLanguage, secondLanguage)
        }.normalized().let {
            val base = createCategory()
            base.setLanguage(LanguageSide.FIRST, it.getFirstStored())
            base.setLanguage(LanguageSide.SECOND, it.getSecondStored())
            base.author = ""
            base.creationDate = creationDate ?: currentDate
            // With no update date given, it falls back to the creation date, and without that to
            // now, so a new category starts with both dates equal.
            base.lastUpdateDate = lastUpdateDate ?: creationDate ?: currentDate
            base.setName(LanguageSide.FIRST, names[it.getFirstStored()] ?: "empty")
            base.setName(LanguageSide.SECOND, names[it.getSecondStored()] ?: "empty")
            base
        }
        return Success(category)
    }

    private fun createCategory(): IBase = _databaseFactory.createBase()

}
