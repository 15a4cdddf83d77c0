/*
 * Computes the percentage of right first-time answers, summing RIGHT and WRONG over every
 * statistic item. For example, 3 right and 1 wrong give 75.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.statistic.interfaces.ITotalDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE
import z2.g_2

class TotalQualityLearningDataGetter : ITotalDataGetter {
    override fun getTotal(statistics: Map<Long, IUserStatisticItemView>, pair: g_2?): Long {
        var totalRight = 0L
        var totalWrong = 0L

        statistics.values.forEach {
            totalRight += it.getAnswers(ANSWERS_TYPE.RIGHT, pair)
            totalWrong += it.getAnswers(ANSWERS_TYPE.WRONG, pair)
        }

        // Share of right answers in percent; 100 when there are no answers
        var value = 1f
        val total = totalRight + totalWrong
        if (total != 0L) {
            value = totalRight.toFloat() / total.toFloat()
        }
        // The Long conversion truncates, so 2 right out of 3 gives 66.66… and returns 66. An empty
        // map, or items with no answers, returns 100.
        return (value * 100).toLong()
    }
}
