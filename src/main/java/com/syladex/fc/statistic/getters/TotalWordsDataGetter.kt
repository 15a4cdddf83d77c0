/*
 * Counts records across the database's bases whose state general status matches the constructor's
 * STATUS. The statistics map does not enter the count. A non-null pair only narrows which bases
 * are scanned.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.statistic.interfaces.ITotalDataGetter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import z2.g_2

class TotalWordsDataGetter(private val _status: STATUS, private val _entireDatabase: IEntireDataBase) : ITotalDataGetter {
    /**
     * LEARNED matches only HAVE_LEARNED, and LEARNING matches either Leitner or game learning. Any
     * other STATUS matches nothing, so its total is always 0.
     */
    private fun check(generalStatus: IState.GeneralStatus): Boolean {
        return when (_status) {
            STATUS.LEARNED -> generalStatus == IState.GeneralStatus.HAVE_LEARNED
            STATUS.LEARNING -> generalStatus == IState.GeneralStatus.LEITNER_LEARNING
                    || generalStatus == IState.GeneralStatus.GAME_LEARNING
            else -> false
        }
    }

    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: g_2?): Long {
        return if (pair == null) {
            _entireDatabase.bases.sumOf { base ->
                base.totalRecords.filter { check(it.state.generalStatus) }.size
            }
        } else {
            // Only bases whose languagePair passes o0 with the pair's j1 and A0 are scanned. For
            // example, two such bases holding 5 and 3 matching records give 8.
            _entireDatabase.bases.filter {
                it.languagePair.o0(pair.j1(), pair.A0())
            }.sumOf { base ->
                base.totalRecords.filter {
                    check(it.state.generalStatus)
                }.size
            }
        }.toLong()
    }
}
