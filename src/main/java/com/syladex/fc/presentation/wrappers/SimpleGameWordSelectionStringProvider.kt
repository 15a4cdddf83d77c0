/*
 * Resolves the localized display name and description for a simple-game word selection mode. A
 * fixed table maps each listed mode to two string resource ids. getName and getDescription look
 * the mode up and pass the matching id to the injected Localizer.
 */
package com.syladex.fc.presentation.wrappers

import com.syladex.fc.R
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import app.util2.Localizer

class SimpleGameWordSelectionStringProvider (private val _localizer :  Localizer) {
    private val _map: Map<SimpleGameWordSelectionMode, ResContainer> = mapOf(
        SimpleGameWordSelectionMode.NONE to ResContainer(
            R.string.simple_game_word_selection_mode_none,
            R.string.simple_game_word_selection_mode_none
        ),
        SimpleGameWordSelectionMode.LEITNER to ResContainer(
            R.string.simple_game_word_selection_mode_leitner,
            R.string.simple_game_word_selection_mode_leitner_description
        ),
        SimpleGameWordSelectionMode.SIMPLE to ResContainer(
            R.string.simple_game_word_selection_mode_simple,
            R.string.simple_game_word_selection_mode_simple_description
        ),
        SimpleGameWordSelectionMode.BLITZ to ResContainer(
            R.string.simple_game_word_selection_mode_blitz,
            R.string.simple_game_word_selection_mode_blitz_description
        )
    )
    /**
     * Returns null without calling the localizer when the mode has no table entry.
     */
    fun getDescription(type: SimpleGameWordSelectionMode) : String? = _map[type]?.let { _localizer.getString(it.descriptionId) }

    fun getName(type: SimpleGameWordSelectionMode) : String? = _map[type]?.let { _localizer.getString(it.nameId) }

    data class ResContainer(val nameId: Int, val descriptionId: Int)
}
