/*
 * Computes the learning success rate as a whole percent over every statistic item, using only
 * RIGHT and WRONG answers and leaving out the repeat kinds.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE

class TotalQualityLearningDataGetter : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: LanguagePair?): Long {
        var rightTotal : Long = 0
        var wrongTotal : Long = 0
        statistics.values.forEach {
            rightTotal += it.getAnswers (ANSWERS_TYPE.RIGHT, pair).toLong()
            wrongTotal += it.getAnswers (ANSWERS_TYPE.WRONG, pair).toLong()
        }

        val quality = wrongTotal + rightTotal
        // A zero denominator yields 100 instead of dividing; otherwise the ratio is truncated,
        // e.g. 2 right and 1 wrong give 66.67, which becomes 66.
        return ((if (quality != 0L) rightTotal.toFloat() / quality else 1f) * 100f).toLong()
    }
}
