/*
 * Counts one statistic item's wrong answers for the given pair as WRONG plus WRONG_REPEAT, adding
 * the two counts first and converting afterwards, e.g. 4 + 1 gives 5.
 */
package com.syladex.fc.presentation.features.statistics.getters

import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.presentation.features.statistics.interfaces.IDataGetter
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE

class QualityWrongDataGetter : IDataGetter {
    override fun get(statistic: IUserStatisticItemView, pair: LanguagePair?): Long {
        return (statistic.getAnswers (ANSWERS_TYPE.WRONG, pair) +
                        statistic.getAnswers (ANSWERS_TYPE.WRONG_REPEAT, pair)).toLong()
    }
}
