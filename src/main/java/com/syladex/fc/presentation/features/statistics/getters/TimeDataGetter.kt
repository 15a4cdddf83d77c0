/*
 * Returns one statistic item's elapsed time in milliseconds for the TIME_TYPE fixed at
 * construction, passing the language pair straight through to the item.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE

class TimeDataGetter(private val _status: TIME_TYPE) : IDataGetter {
    override fun get(statistic: IUserStatisticItemView, pair: LanguagePair?): Long {
        return statistic.getElapsedTimeInMillis (_status, pair)
    }
}
