/*
 * Pairs each stored game-option preference key with the GameType it toggles. Window size and
 * random words carry null.
 */
package com.syladex.fc.updates.enums

import com.syladex.fc.statistic.sqlite.GameType

enum class Settings(val fullName: String, val gameType: GameType?) {
    WINDOW_SIZE("gameOptionWindowSize", null),
    RANDOM_WORDS("gameOptionRandomWords", null),
    LEARN_IT("gameOptionLearnIt", GameType.LEARN_IT),
    PAIR_IT("gameOptionPairIt", GameType.PAIR_IT),
    SELECT_IT("gameOptionSelectIt", GameType.SELECT_IT),
    CHECK_IT("gameOptionCheckIt", GameType.CHECK_IT),
    TYPE_IT("gameOptionTypeIt", GameType.TYPE_IT)
}
