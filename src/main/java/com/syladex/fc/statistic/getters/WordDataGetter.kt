/*
 * Counts the records one statistic item lists for the constructor's STATUS and the optional pair.
 * A null list counts as 0 instead of failing.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.statistic.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import z2.g_2

class WordDataGetter(private val _status: STATUS) : IDataGetter {
    override fun get(statistic: IUserStatisticItemView, pair: g_2?): Long {
        return statistic.getRecordsFor(_status, pair)?.size?.toLong() ?: 0L
    }
}
