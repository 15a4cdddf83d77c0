/*
 * Sums elapsed milliseconds across every statistic item for the TIME_TYPE fixed at construction,
 * each item applying the language pair itself; an empty map gives 0.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class TotalTimeDataGetter(private val _status: TIME_TYPE) : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: LanguagePair?): Long {
        var total : Long = 0L
        statistics.values.forEach {
            total += it.getElapsedTimeInMillis(_status, pair)
        }
        return total.toLong()
    }
}
