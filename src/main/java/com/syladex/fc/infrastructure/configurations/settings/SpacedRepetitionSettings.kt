/*
 * Exposes spaced repetition choices as read-write properties, with storage handed off to the
 * injected preference classes. Box order goes through SpacedRepetitionPreferences. The word
 * selection mode is stored in PreferenceParams as the mode's value and turned back into an enum on
 * each read.
 */
package com.syladex.fc.infrastructure.configurations.settings

import app.util2.Logger
import com.syladex.fc.domain.enums.RepeatBoxOrderType
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.SpacedRepetitionPreferences

class SpacedRepetitionSettings(
    private val preferenceParam: PreferenceParams,
    private val spacedRepetitionPreferences: SpacedRepetitionPreferences,
    private val log: Logger
) {
    var repeatBoxOrder: RepeatBoxOrderType
        get() {
            return spacedRepetitionPreferences.getRepeatBoxOrder()
        }
        set(value) {
            spacedRepetitionPreferences.setRepeatBoxOrder(value)
        }

    var wordSelectionMode: SimpleGameWordSelectionMode
        get() {
            // The Leitner mode's value is passed as the default for a key that has not been stored
            // yet.
            val param = preferenceParam.getParam(PreferenceParams.Types.WORD_SELECTION_MODE, SimpleGameWordSelectionMode.LEITNER.value)
            // getParam returns a nullable value here, so the !! turns a null into a
            // NullPointerException before getById maps the id back to a mode.
            return SimpleGameWordSelectionMode.getById(param!!)
        }
        set(value) {
            preferenceParam.setParam(PreferenceParams.Types.WORD_SELECTION_MODE, value.value)
        }
}
