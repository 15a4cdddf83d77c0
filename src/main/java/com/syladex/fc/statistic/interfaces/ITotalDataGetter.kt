/*
 * Contract for reducing a map of statistic items, keyed by Long, to a single Long total.
 */
package com.syladex.fc.statistic.interfaces

import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView

import z2.Pair

interface ITotalDataGetter {
    fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: Pair): Long
}
