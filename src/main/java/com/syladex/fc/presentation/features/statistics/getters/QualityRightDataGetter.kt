/*
 * Counts one statistic item's correct answers for the given pair as RIGHT plus RIGHT_REPEAT; each
 * count is widened to Long before adding, e.g. 5 + 2 gives 7.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE

internal class QualityRightDataGetter : IDataGetter {
    override fun get(statistic: IUserStatisticItemView, pair: LanguagePair?) : Long {
        return statistic.getAnswers (ANSWERS_TYPE.RIGHT, pair).toLong() +
                        statistic.getAnswers (ANSWERS_TYPE.RIGHT_REPEAT, pair).toLong()
    }
}
