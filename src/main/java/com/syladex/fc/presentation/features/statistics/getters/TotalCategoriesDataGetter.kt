/*
 * Counts bases in the entire database: with a pair, only bases whose language pair contains both
 * of its languages count, with a null pair every base counts, so an empty database gives 0.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView

class TotalCategoriesDataGetter(private val _entireDatabase: IEntireDataBase) : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: LanguagePair?): Long {
        val size = pair?.let {
            _entireDatabase.bases.filter { base -> base.languagePair.containsBoth(it.first, it.second) }.size
        } ?: _entireDatabase.bases.size

        return size.toLong()
    }
}
