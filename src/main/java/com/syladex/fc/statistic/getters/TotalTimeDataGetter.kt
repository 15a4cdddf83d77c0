/*
 * Adds up the elapsed milliseconds of every statistic item for the constructor's time type,
 * passing the optional pair to each item. An empty map gives 0.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.statistic.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import z2.g_2

class TotalTimeDataGetter(private val _status: TIME_TYPE) : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: g_2?): Long {
        var totalTimeLearning = 0L

        statistics.values.forEach {
            totalTimeLearning += it.getElapsedTimeInMillis(_status, pair)
        }
        return totalTimeLearning
    }
}
