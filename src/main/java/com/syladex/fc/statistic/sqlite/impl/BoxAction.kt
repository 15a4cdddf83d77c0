/*
 * Maps each action to its stored integer; any unknown id resolves to NOTHING.
 */
package com.syladex.fc.statistic.sqlite.impl

enum class BoxAction(val value: Int) {
    NOTHING(0),
    MOVE_INTO_BOX_1(1),
    MAKE_NEW_WORD(2),
    MOVE_INTO_PREV_BOX(3);

    companion object {
        fun getById(id: Int): BoxAction = entries.find { it.value == id } ?: NOTHING
    }
}
