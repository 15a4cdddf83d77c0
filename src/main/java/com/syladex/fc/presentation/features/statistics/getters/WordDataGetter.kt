/*
 * Counts the records a statistic item returns for the fixed status and optional language pair, and
 * returns that count as a Long.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.STATUS

class WordDataGetter(
    private val _status: STATUS
): IDataGetter {

    /**
     * When getRecordsFor gives null, the count is zero.
     */
    override fun get(
        statistic: IUserStatisticItemView,
        pair: LanguagePair?
    ): Long =
        statistic.getRecordsFor(_status, pair)?.size?.toLong() ?: 0L
}
