/*
 * Counts bases in the whole database, ignoring the statistics map.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.statistic.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import z2.g_2

class TotalCategoriesDataGetter(private val _entireDatabase: IEntireDataBase) : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: g_2?): Long {
        // A null pair counts every base. Otherwise only bases whose languagePair passes o0 with
        // the pair's j1 and A0 values are counted. For example, 5 bases with 2 matching give 2.
        return if (pair == null) {
            _entireDatabase.bases.size
        } else {
            _entireDatabase.bases.filter {
                it.languagePair.o0(pair.j1(), pair.A0())
            }.size
        }.toLong()
    }
}
