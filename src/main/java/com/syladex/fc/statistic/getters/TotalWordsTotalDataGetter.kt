/*
 * Sums totalWordsNumber over all bases when pair is null. Otherwise it sums only over bases whose
 * languagePair passes o0 with the pair's j1 and A0. The statistics map plays no part. For example,
 * matching bases of 120 and 80 words give 200.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.statistic.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import z2.g_2

class TotalWordsTotalDataGetter(private val _entireDatabase: IEntireDataBase) : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: g_2?): Long {
        return if (pair == null) {
            _entireDatabase.bases.sumOf { base ->
                base.totalWordsNumber
            }
        } else {
            _entireDatabase.bases.filter {
                it.languagePair.o0(pair.j1(), pair.A0())
            }.sumOf {
                it.totalWordsNumber
            }
        }.toLong()
    }
}
