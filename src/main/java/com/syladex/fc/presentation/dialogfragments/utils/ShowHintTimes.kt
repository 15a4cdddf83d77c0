/*
 * Keeps, in preferences, a per-translator count of hint showings. It reports that the hint should
 * be shown while that count is at most HINT_TIMES_SHOWN_BEFORE_HIDING.
 */
package com.syladex.fc.presentation.dialogfragments.utils

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.TranslatorType

class ShowHintTimes(private val _preferences: PreferenceParams) {
    companion object {
        val HINT_TIMES_SHOWN_BEFORE_HIDING = 3
    }

    private val _types: Map<TranslatorType, PreferenceParams.Types> = mapOf(
        TranslatorType.MULTITRAN to PreferenceParams.Types.MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES,
        TranslatorType.YANDEX to PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES
    )

    fun increaseShowHintTimes(type: TranslatorType) {
        _types[type].let { v ->
            _preferences.getParam(v, 0)!!.let { t ->
                _preferences.setParam(v, t + 1)
            }
        }
    }

    /**
     * The comparison is inclusive, so the hint shows for counts 0 through 3: a count of 3 gives
     * true, and a count of 4 gives false.
     */
    fun showHintType(type: TranslatorType): Boolean {
        return _types[type].let { v ->
            _preferences.getParam(v, 0)!!.let { t ->
                t <= HINT_TIMES_SHOWN_BEFORE_HIDING
            }
        }
    }
}
