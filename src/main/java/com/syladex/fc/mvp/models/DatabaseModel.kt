/*
 * Answers which of the database's language pairs each translator from the TranslatorService can
 * handle, and exposes the database list and its game options. The per-list query and the per-type
 * map both go through one private filter. That filter walks every translator, every database pair
 * and every translator entry. init and close only toggle a flag, and close releases the owned
 * ClosableDisposables container only while that flag is set.
 */
package com.syladex.fc.mvp.models

import I2.a_2

import W4.K_2

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.statistic.sqlite.IGameOption

import q3.q_2

import z2.e_2
import z2.g_2
import z2.p_2

class DatabaseModel(databaseList: DataBaseList,
                    translatorService: TranslatorService,
                    disposableFactory: ClosableDisposablesFactory,
                    parentCoroutineScope: K_2
) : BaseModel {

    private var _initialized = false

    private val _databaseList = databaseList
    private val _disposables : ClosableDisposables = disposableFactory.create()
    private val _translationService : TranslatorService = translatorService

    /**
     * Types for which the service returns null are skipped, so an empty or all-unknown list yields
     * an empty result.
     */
    fun getTranslatableLanguagePairs(translators : List<TranslatorType>) : List<g_2> {
        val translatorsList: MutableList<a_2> = ArrayList<a_2>()
        for (translatorType in translators) {
            val translator: a_2 = _translationService.getTranslator(translatorType) ?: continue
            translatorsList.add(translator)
        }
        return getTranslatableLanguagePairsByList(translatorsList)
    }

    val dbSettings: IGameOption get() {
        // The !! throws NullPointerException when the list has no entireDataBase.
        val entireDataBaseUserLanguages: IEntireDataBase = _databaseList.entireDataBase!!
        return entireDataBaseUserLanguages.gameOption
    }

    /**
     * A pair is accepted when its o0 check passes for a translator entry's c() and d() and those
     * two have different ids. The result keeps the order in which pairs were first accepted. A c()
     * or d() value that is not an e_2 or p_2 throws ClassCastException.
     */
    private fun getTranslatableLanguagePairsByList(translators : List<a_2>) : MutableList<g_2> {
        val newTranslatableList: MutableList<g_2> = ArrayList<g_2>()
        val languagePairs: List<g_2> = _databaseList.languagePairs
        for (translatorImpl in translators) {
            val userLanguages = translatorImpl.a()
            for (userLangPair in languagePairs)
                for (userLanguage in userLanguages)
                    if (userLangPair.o0(userLanguage.c() as e_2, userLanguage.d() as e_2))
                        if ((userLanguage.d() as p_2).id != (userLanguage.c() as p_2).id) {
                            // Skip pairs that have already been collected
                            var isContain = false
                            // This compares through o0 on the candidate's j1() and A0(), so a pair
                            // accepted through several entries or translators is added only once.
                            for (translatableLangPair in newTranslatableList)
                                if (translatableLangPair.o0(userLangPair.j1(), userLangPair.A0())) {
                                    isContain = true
                                    break
                                }
                            if (!isContain)
                                newTranslatableList.add(userLangPair)
                        }
        }
        return newTranslatableList
    }

    fun getDatabaseList(): DataBaseList { return _databaseList }
    fun getDatabaseLanguagePairs(): List<g_2> { return _databaseList.languagePairs }
    val translatableLanguagePairs: Map<TranslatorType, List<g_2>>
        get() {
            // LinkedHashMap keeps TranslatorType declaration order. A type with no translator or
            // no matching pair gets no key, so an absent key means nothing is translatable.
            val translatorPairsState: MutableMap<TranslatorType, List<g_2>> = LinkedHashMap()
            for (translatorType in TranslatorType.entries) {
                val translator: a_2? = _translationService.getTranslator(translatorType)
                translator?.let {
                    val translableLanguagePairs: MutableList<g_2> = getTranslatableLanguagePairsByList(q_2.e(translator))
                    if (translableLanguagePairs.isNotEmpty())
                        translatorPairsState.put(translatorType, translableLanguagePairs)
                }
            }
            return translatorPairsState
        }

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    /**
     * Calling close before init, or a second time, does nothing. After init, close disposes the
     * container's live entries and empties it.
     */
    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }

}
