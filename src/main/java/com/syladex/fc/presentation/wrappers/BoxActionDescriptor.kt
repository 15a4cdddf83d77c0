/*
 * Maps each listed BoxAction to a label and a description string resource for the choices about
 * what to do with a word that could not be remembered during checking. The table is built once,
 * when the object is first accessed, and is read-only after that. Callers pass an action to
 * getResources and get back the bundled ids.
 */
package com.syladex.fc.presentation.wrappers

import com.syladex.fc.R
import com.syladex.fc.statistic.sqlite.impl.BoxAction

object BoxActionDescriptor {
    /**
     * Each value repeats its key, so a caller holding only the resources still knows which action
     * they describe.
     */
    private val _map: Map<BoxAction, BoxActionResources> =
        mapOf(
            BoxAction.NOTHING to BoxActionResources(
                BoxAction.NOTHING,
                R.string.cannot_remember_word_while_checking_nothing,
                R.string.cannot_remember_word_while_checking_nothing_description,
            ),
            BoxAction.MOVE_INTO_BOX_1 to BoxActionResources(
                BoxAction.MOVE_INTO_BOX_1,
                R.string.cannot_remember_word_while_checking_move_into_box_1,
                R.string.cannot_remember_word_while_checking_move_into_box_1_description,
            ),
            BoxAction.MAKE_NEW_WORD to BoxActionResources(
                BoxAction.MAKE_NEW_WORD,
                R.string.cannot_remember_word_while_checking_make_as_not_learned_word,
                R.string.cannot_remember_word_while_checking_make_as_not_learned_word_description,
            ),
            BoxAction.MOVE_INTO_PREV_BOX to BoxActionResources(
                BoxAction.MOVE_INTO_PREV_BOX,
                R.string.cannot_remember_word_while_checking_move_into_prev_box,
                R.string.cannot_remember_word_while_checking_move_into_prev_box_description,
            ),
        )

    /**
     * Returns null for any action without an entry, so callers must handle a missing mapping.
     */
    fun getResources(action: BoxAction): BoxActionResources? = _map[action]
}
