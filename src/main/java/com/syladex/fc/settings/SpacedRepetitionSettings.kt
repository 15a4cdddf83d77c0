/*
 * Holds the spaced-repetition choices, backed by two different stores. repeatBoxOrder passes
 * straight through to SpacedRepetitionPreferences. wordSelectionMode is kept in PreferenceParams
 * as its numeric value, with no caching in this class.
 */
package com.syladex.fc.settings

import app.util2.Logger as c_2
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.SpacedRepetitionPreferences

class SpacedRepetitionSettings(
    preferenceParam: PreferenceParams,
    spacedRepetitionPreferences: SpacedRepetitionPreferences,
    log: c_2
) {
    private val _preferenceParam = preferenceParam
    private val _spacedRepetitionPreferences = spacedRepetitionPreferences
    private val _log = log

    var repeatBoxOrder: RepeatBoxOrderType
        get() = _spacedRepetitionPreferences.repeatBoxOrder
        set(value) {
            _spacedRepetitionPreferences.repeatBoxOrder = value
        }

    var wordSelectionMode: SimpleGameWordSelectionMode
        get() {
            // When nothing is stored, the read default is LEITNER's numeric value.
            val modeInt = _preferenceParam.getParam(PreferenceParams.Types.WORD_SELECTION_MODE, SimpleGameWordSelectionMode.LEITNER.value)
            // The !! throws NullPointerException if getParam returns null for this key.
            return SimpleGameWordSelectionMode.getById(modeInt!!)
        }
        set(value) {
            // The setter stores the enum's value field, which is the same number getById receives
            // when reading.
            _preferenceParam.setParam(PreferenceParams.Types.WORD_SELECTION_MODE, value.value)
        }
}
