/*
 * Turns each word selection mode into name and description text by passing the mapped string
 * resource id to _localizer.d. Results are null only when a mode has no map entry.
 */
package com.syladex.fc.enums

import H2.e_2
import com.syladex.fc.R

class SimpleGameWordSelectionStringProvider(private val _localizer: e_2) {
    private data class ResContainer(val nameId: Int, val descriptionId: Int)

    /**
     * NONE uses its name resource for both fields, so getDescription(NONE) returns the same text
     * as getName(NONE).
     */
    private val _map = mapOf(
        SimpleGameWordSelectionMode.NONE to ResContainer(R.string.simple_game_word_selection_name_none, R.string.simple_game_word_selection_name_none),
        SimpleGameWordSelectionMode.LEITNER to ResContainer(R.string.simple_game_word_selection_name_leitner, R.string.simple_game_word_selection_description_leitner),
        SimpleGameWordSelectionMode.SIMPLE to ResContainer(R.string.simple_game_word_selection_name_simple, R.string.simple_game_word_selection_description_simple),
        SimpleGameWordSelectionMode.BLITZ to ResContainer(R.string.simple_game_word_selection_name_blitz, R.string.simple_game_word_selection_description_blitz)
    )

    /**
     * All four modes are keys in the map, so the null branch is not reached for any current mode.
     */
    fun getDescription(type: SimpleGameWordSelectionMode): String? {
        return _map[type]?.let {
            _localizer.d(it.descriptionId)
        }
    }

    fun getName(type: SimpleGameWordSelectionMode): String? {
        return _map[type]?.let {
            _localizer.d(it.nameId)
        }
    }
}
