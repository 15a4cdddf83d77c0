/*
 * Computes the repetition success rate as a whole percent over every statistic item, using only
 * RIGHT_REPEAT and WRONG_REPEAT answers.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE

class TotalQualityRepeatingDataGetter : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: LanguagePair?): Long {
        var rightRepeatingtotal : Long = 0
        var wrongRepeatingTotal : Long = 0
        statistics.values.forEach {
            rightRepeatingtotal += it.getAnswers (ANSWERS_TYPE.RIGHT_REPEAT, pair).toLong()
            wrongRepeatingTotal += it.getAnswers (ANSWERS_TYPE.WRONG_REPEAT, pair).toLong()
        }

        val quality = wrongRepeatingTotal + rightRepeatingtotal
        // With no repeat answers this returns 100 rather than dividing by zero; e.g. 3 right and 1
        // wrong give 0.75 × 100 = 75, and fractions are truncated.
        return ((if (quality != 0L) rightRepeatingtotal.toFloat() / quality else 1f) * 100f).toLong()
    }
}
