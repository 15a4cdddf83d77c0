/*
 * Contract for reading one Long figure from a single statistic item, optionally narrowed to a
 * language pair.
 */
package com.syladex.fc.presentation.features.statistics.interfaces

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView

interface IDataGetter {
    fun get(statistic: IUserStatisticItemView, pair: LanguagePair?): Long
}
