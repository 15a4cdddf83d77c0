/*
 * Returns the elapsed milliseconds that one statistic item records for the time type fixed at
 * construction. The optional pair is passed straight through.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.statistic.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import z2.g_2

class TimeDataGetter(private val _status: TIME_TYPE) : IDataGetter {
    override fun get(statistic: IUserStatisticItemView, pair: g_2?): Long =
        statistic.getElapsedTimeInMillis(_status, pair)
}
