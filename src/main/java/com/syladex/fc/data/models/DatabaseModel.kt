/*
 * Answers which language pairs stored in the database can be translated by the available
 * translators. Translator types are resolved through TranslatorService, and their pairs are
 * matched against the database's pairs. Results come either as one merged list or grouped by
 * translator type. Both public queries share one private matcher and read the database on every
 * call. init and close only gate the clearing of the disposables.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.statistic.sqlite.IGameOption
import app.grammar.LanguagePair2 as LanguagePair
import kotlinx.coroutines.CoroutineScope
import translation.Translator

class DatabaseModel(
    database: IEntireDataBase,
    translatorService: TranslatorService,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {

    private val _database = database
    private val _translationService = translatorService
    private val _disposables = disposableFactory.create()

    private var _initialized = false

    val database: IEntireDataBase
        get() = _database

    /**
     * Each read queries the database again, with no caching, as does dbSettings below.
     */
    val databaseLanguagePairs: List<LanguagePair>
        get() = _database.getLanguagePairs()

    val dbSettings: IGameOption
        get() = _database.getGameOption()

    fun getTranslatableLanguagePairs(translators: List<TranslatorType>) : List<LanguagePair> {
        // mapNotNull drops any type the service has no translator for, so an empty or all-unknown
        // list ends as an empty result.
        val mappedTranslators = translators.mapNotNull { i -> _translationService.getTranslator(i) }
        return getTranslatableLanguagePairsByList(mappedTranslators)
    }

    /**
     * Keys appear only for translator types that resolve to a translator and match at least one
     * database pair, so no key ever maps to an empty list.
     */
    fun getTranslatableLanguagePairs() : Map<TranslatorType, List<LanguagePair>> {
        val map = mutableMapOf<TranslatorType, List<LanguagePair>>()
        TranslatorType.entries.forEach { key ->
            val translator = _translationService.getTranslator(key)
            if (translator != null) {
                val languagePairs = getTranslatableLanguagePairsByList(listOf(translator))
                if (languagePairs.isNotEmpty()) {
                    map[key] = languagePairs
                }
            }
        }
        return map
    }

    /**
     * Keeps the database pairs in database order within each translator. Example: two translators
     * that both support an eng–spa pair, with eng–spa stored in the database, add that pair only
     * once.
     */
    private fun getTranslatableLanguagePairsByList(translators: List<Translator>) : List<LanguagePair> {
        val resultList = mutableListOf<LanguagePair>();
        val databaseLanguagePairs = _database.getLanguagePairs()
        translators.forEach { translator ->
            val translatorLanguages = translator.getLanguagePairs()
            databaseLanguagePairs.forEach { pair ->
                for (it in translatorLanguages) {
                    val pairContainsBoth = pair.containsBoth(it.first, it.second)
                    // Translator pairs whose two languages share an id are skipped, even when the
                    // database pair contains that language.
                    if (pairContainsBoth && it.first.id != it.second.id) {
                        // A database pair already in the result that contains both of this pair's
                        // languages blocks a second copy, whether it came from an earlier
                        // translator or an earlier matching translator pair.
                        val exist = resultList.any { value ->
                            value.containsBoth(
                                pair.first,
                                pair.second
                            )
                        }
                        if (!exist) {
                            resultList.add(pair)
                        }
                    }
                }
            }
        }
        return resultList
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    /**
     * The flag makes a repeated close a no-op; disposables are cleared only once per init.
     */
    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }
}
