/*
 * Counts one statistic item's wrong answers as WRONG plus WRONG_REPEAT, both optionally narrowed
 * by pair. The two are added before widening to Long. For example, 4 and 2 give 6.
 */
package com.syladex.fc.statistic.getters

import com.syladex.fc.statistic.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE
import z2.g_2

class QualityWrongDataGetter : IDataGetter {
    override fun get(statistic: IUserStatisticItemView, pair: g_2?): Long {
        return (statistic.getAnswers(ANSWERS_TYPE.WRONG, pair) + statistic.getAnswers(ANSWERS_TYPE.WRONG_REPEAT, pair)).toLong()
    }
}
