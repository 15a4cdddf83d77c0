/*
 * Builds language-pair lists and new categories from the entire database exposed by DataBaseList,
 * creating blank IBase objects through the Factory.
 */
package com.syladex.fc.data_layer.repositories

import U2.b_2
import U2.e_2
import U2.f_2

import W4.K_2

import com.syladex.fc.base.sqlite.Factory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.mvp.base.BaseRepository
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory

import java.util.Date

import z2.j_2
import z2.m_2
import z2.p_2

class DatabaseRepository(
    databaseFactory: Factory,
    databaseList: DataBaseList,
    parentCoroutineScope: K_2,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.factory
) : BaseRepository(parentCoroutineScope, disposableFactory) {

    private val _databaseFactory: Factory = databaseFactory
    private val _databaseList: DataBaseList = databaseList

    /**
     * Yields a blank base from the factory; the public overload fills it in.
     */
    private fun createCategory(): IBase =
        _databaseFactory.createBase()

    val entireDataBase: IEntireDataBase?
        get() = _databaseList.entireDataBase

    /**
     * Walks every base, builds a pair from its FIRST and SECOND languages, and keeps only pairs
     * not already in the list, preserving first-seen order. An absent database gives an empty
     * list.
     */
    val userLanguagePairs: List<m_2>
        get() {
            val result: MutableList<m_2> = mutableListOf()
            entireDataBase?.bases?.forEach { base: IBase ->
                val languagePair: m_2 = m_2()
                    .apply {
                        i1(
                            base.getLanguage(j_2.FIRST),
                            base.getLanguage(j_2.SECOND)
                        )
                    }
                if (!result.contains(languagePair))
                    result.add(languagePair)
            }
            return result.toList()
        }

    /**
     * Takes the first two keys in the map's iteration order; with fewer than two keys it returns
     * f_2.b_2 wrapping an e_2 message. The pair goes through y0 before its S() and l0() languages
     * and their matching names are set, and a missing name becomes the text "empty". The last
     * update date falls back to the creation date and then to now.
     */
    fun createCategory(names: Map<p_2, String>, creationDate: Date? = null, lastUpdateDate: Date? = null): f_2<IBase, Error> {
        val now: Date = b_2.a.x()
        val firLang: p_2? = names.keys.toList().getOrNull(0)
        val secondLang: p_2? = names.keys.toList().getOrNull(1)
        if (firLang == null || secondLang == null)
            return f_2.b_2(e_2("DatabaseRepository::createCategory cannot create category with firstLanguage = $firLang, secondLanguage = $secondLang"))

        val languagePair: m_2 = m_2().apply { i1(firLang, secondLang) }.y0()
        val category: IBase = createCategory()
            .apply {
                setLanguage(j_2.FIRST, languagePair.S())
                setLanguage(j_2.SECOND, languagePair.l0())
                author = ""
                this.creationDate = creationDate ?: now
                this.lastUpdateDate = lastUpdateDate ?: creationDate ?: now
                setName(j_2.FIRST, names[languagePair.S()] ?: "empty")
                setName(j_2.SECOND, names[languagePair.l0()] ?: "empty")
            }
        return f_2.c_2(category)
    }


}
