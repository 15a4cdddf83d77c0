/*
 * Computes the percentage of right answers in repeat sessions, summing RIGHT_REPEAT and
 * WRONG_REPEAT over every statistic item. With no repeat answers at all, it reports 100.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.statistic.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE
import z2.g_2

class TotalQualityRepeatingDataGetter : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: g_2?): Long {
        var totalRight = 0L
        var totalWrong = 0L

        statistics.values.forEach {
            totalRight += it.getAnswers(ANSWERS_TYPE.RIGHT_REPEAT, pair)
            totalWrong += it.getAnswers(ANSWERS_TYPE.WRONG_REPEAT, pair)
        }

        // Share of right answers in percent; 100 when there are no answers
        var value = 1f
        val total = totalRight + totalWrong
        if (total != 0L) {
            value = totalRight.toFloat() / total.toFloat()
        }
        // Fractions are dropped, not rounded. For example, 1 right and 2 wrong give 0.333… times
        // 100, which is returned as 33.
        return (value * 100).toLong()
    }
}
