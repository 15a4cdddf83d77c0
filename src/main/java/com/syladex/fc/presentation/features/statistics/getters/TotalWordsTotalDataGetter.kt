/*
 * Sums the totalWordsNumber of the bases in the entire database, either across all bases or only
 * across bases whose language pair containsBoth the given pair's two languages.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView

class TotalWordsTotalDataGetter(
    private val _entireDatabase: IEntireDataBase
): ITotalDataGetter {

    /**
     * A non-null pair always gives a Long from let, so the elvis branch runs only for a null pair
     * and sums every base unfiltered.
     */
    override fun getTotal(
        statistics: Map<Long, IUserStatisticItemView>,
        pair: LanguagePair?
    ): Long =
        pair?.let {
            _entireDatabase
                .getBases()
                .filter { it.languagePair.containsBoth(pair.first, pair.second) }
                .sumOf { it.totalWordsNumber }
                .toLong()
        } ?: _entireDatabase
                .getBases()
                .sumOf { it.totalWordsNumber }
                .toLong()
}
