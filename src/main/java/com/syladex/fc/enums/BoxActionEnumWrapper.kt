/*
 * Maps box actions to their button name and description string resources.
 */
package com.syladex.fc.enums

import com.syladex.fc.R
import com.syladex.fc.statistic.sqlite.impl.BoxAction

object BoxActionEnumWrapper {
    /**
     * Holds four entries keyed by BoxAction; the key is repeated inside each value so a lookup
     * result carries its action.
     */
    private val _map = mapOf(
            BoxAction.NOTHING to BoxActionResources(BoxAction.NOTHING, R.string.stats_left_btn_name_nothing, R.string.stats_left_btn_description_nothing),
            BoxAction.MOVE_INTO_BOX_1 to BoxActionResources(BoxAction.MOVE_INTO_BOX_1, R.string.stats_left_btn_name_move_to_box_1, R.string.stats_left_btn_description_move_to_box_1),
            BoxAction.MAKE_NEW_WORD to BoxActionResources(BoxAction.MAKE_NEW_WORD, R.string.stats_left_btn_name_make_new, R.string.stats_left_btn_description_make_new),
            BoxAction.MOVE_INTO_PREV_BOX to BoxActionResources(BoxAction.MOVE_INTO_PREV_BOX, R.string.stats_left_btn_name_move_to_prev_box, R.string.stats_left_btn_description_move_to_prev_box)
    )

    /**
     * Returns null for any BoxAction that is not a key in the map, so callers must handle a
     * missing entry.
     */
    fun getResources(action: BoxAction) : BoxActionResources? = _map[action]
}
