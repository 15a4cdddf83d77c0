/*
 * Contract for reading one Long value out of a single user statistic item, given a Pair argument.
 */
package com.syladex.fc.statistic.interfaces

import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView

import z2.Pair

interface IDataGetter {
    fun get(statistic: IUserStatisticItemView, pair: Pair): Long
}
