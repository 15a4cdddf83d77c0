/*
 * Builds new category objects: the public createCategory takes the first two languages of the
 * names map, normalizes them as a pair and fills a fresh base from the factory with languages,
 * names, author and dates. It also exposes the whole database held by the database list; the init
 * and close hooks do nothing.
 */
package com.syladex.fc.data_layer

import Y1.Language
import Y1.LanguagePair
import Y1.LanguagePosition
import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.mvp.auxiliary.LexiResult
import com.syladex.fc.mvp.base.BaseRepository
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import kotlinx.coroutines.CoroutineScope
import s2.TimeSource
import java.util.Date

class DatabaseRepository(
    databaseFactory: Factory,
    databaseList: DataBaseList,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
): BaseRepository(disposableFactory, parentCoroutineScope) {

    private val _databaseFactory: Factory = databaseFactory

    private val _databaseList: DataBaseList = databaseList

    val entireDataBase: IEntireDataBase?
        get() = _databaseList.getEntireDataBase()

    /**
     * This private overload only returns a blank base from the factory; the public overload below
     * fills it in.
     */
    private fun createCategory(): IBase {
        return _databaseFactory.createBase()
    }

    fun createCategory(
        names: Map<Language, String>,
        creationDate: Date? = null,
        lastUpdateDate: Date? = null
    ): LexiResult<IBase> {
        val currentDate = TimeSource.currentDate()
        // Languages are the map's first two keys in its iteration order; any further entries are
        // ignored, and fewer than two keys gives a Failure.
        val firstLanguage = names.keys.toList().getOrNull(0)
        val secondLanguage = names.keys.toList().getOrNull(1)
        if (firstLanguage == null || secondLanguage == null) {
            return LexiResult.Failure(
                "DatabaseRepository::createCategory cannot create category with firstLanguage = $firstLanguage, secondLanguage = $secondLanguage"
            )
        }
        val normalizedLanguagePair = LanguagePair().apply { setLanguages(firstLanguage, secondLanguage) }.normalized
        val tempCategory = createCategory().apply {
            setLanguage(LanguagePosition.FIRST, normalizedLanguagePair.firstOriginalLanguage)
            setLanguage(LanguagePosition.SECOND, normalizedLanguagePair.secondOriginalLanguage)
            author = ""
            // Dates fall back in a chain: with only creationDate given, lastUpdateDate equals it;
            // with neither given, both take the same current date read once above.
            this.creationDate = creationDate ?: currentDate
            this.lastUpdateDate = lastUpdateDate ?: creationDate ?: currentDate
            // Names are looked up by the normalized languages, so each name stays with its
            // language even if normalizing reorders the pair; a missing name is stored as "empty".
            val firstName = names[normalizedLanguagePair.firstOriginalLanguage] ?: "empty"
            val secondName = names[normalizedLanguagePair.secondOriginalLanguage] ?: "empty"
            setName(LanguagePosition.FIRST, firstName)
            setName(LanguagePosition.SECOND, secondName)
        }

        return LexiResult.Success(tempCategory)
    }

    override fun onClosed() {}

    override fun onInit() {}
}
