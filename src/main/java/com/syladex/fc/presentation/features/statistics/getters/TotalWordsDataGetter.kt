/*
 * Counts records across the database's bases whose general state matches the STATUS given at
 * construction. A non-null pair limits the count to bases whose language pair contains both its
 * languages, while a null pair counts every base. Each record is tested through check and the
 * matches are summed per base.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter
import com.syladex.fc.statistic.sqlite.IState
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.STATUS

class TotalWordsDataGetter(
        private val _status: STATUS,
        private val _entireDatabase: IEntireDataBase) : ITotalDataGetter {
    /**
     * LEARNED matches only HAVE_LEARNED, LEARNING matches LEITNER_LEARNING or GAME_LEARNING, and
     * any other STATUS matches nothing, giving a total of 0.
     */
    private fun check (generalStatus: IState.GeneralStatus) : Boolean {
        return when (_status) {
            STATUS.LEARNED -> generalStatus == IState.GeneralStatus.HAVE_LEARNED
            STATUS.LEARNING -> generalStatus == IState.GeneralStatus.LEITNER_LEARNING ||
                                    generalStatus == IState.GeneralStatus.GAME_LEARNING
            else -> false
        }
    }

    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: LanguagePair?): Long {
        var total : Int = 0
        pair?.let { languagePair ->
            _entireDatabase.bases
                    .filter { filterBase -> filterBase.languagePair.containsBoth(languagePair.first, languagePair.second) }
                    .forEach { base ->
                        total += base.totalRecords.filter {
                            check(it.state.generalStatus)
                        }.size
                    }
        }
        ?:run {
            _entireDatabase.bases
                    .forEach { base ->
                        total += base.totalRecords.filter {
                            check(it.state.generalStatus)
                        }.size
                    }
        }

        return total.toLong()
    }
}
