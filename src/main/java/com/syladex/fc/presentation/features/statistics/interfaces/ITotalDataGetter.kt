/*
 * Contract for computing one Long total from statistic items keyed by Long, optionally limited to
 * a language pair.
 */
package com.syladex.fc.presentation.features.statistics.interfaces

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView

interface ITotalDataGetter {
    fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: LanguagePair?): Long
}
