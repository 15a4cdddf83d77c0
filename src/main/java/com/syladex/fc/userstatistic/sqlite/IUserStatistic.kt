/*
 * Declares a per-day, per-device store of user statistic items. It can merge all devices for a day
 * into one view, and it times activities between a start call and a stop call using a returned
 * key.
 */
package com.syladex.fc.userstatistic.sqlite

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IDataBaseHolder
import com.syladex.fc.base.sqlite.ISerializer
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

interface IUserStatistic : IDataBaseHolder, ISerializer {
    fun addItem(uStatistic: IUserStatisticItem)
    fun clearItems()
    val currentItem: IUserStatisticItem
    fun getItems(): Map<Long, Map<String, IUserStatisticItem>>
    fun startCountingTime(type: TIME_TYPE, pair: LanguagePair?): String
    fun stopCountingTime(uniqueId: String)

    val mergedItems: Map<Long, IUserStatisticItemView>
}
