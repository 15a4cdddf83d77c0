/*
 * Keeps a per-translator count in preferences and decides from it whether a dialog hint still
 * shows. Both methods look up the preference key by translator type and read the stored count,
 * with 0 as the default.
 */
package com.syladex.fc.editing_dialog.viewmodels.auxiliary

import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.PreferenceParams.Types.MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES
import com.syladex.fc.preferences.PreferenceParams.Types.YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES

class ShowHintTimes(private val _preferences: PreferenceParams) {
    /**
     * Only MULTITRAN and YANDEX have keys; for any other type the lookup gives null.
     */
    private val _types: Map<TranslatorType, PreferenceParams.Types> = mapOf(
        TranslatorType.MULTITRAN to MULTITRAN_TRANSLATION_DIALOG_HINT_SHOW_TIMES,
        TranslatorType.YANDEX to YANDEX_TRANSLATION_DIALOG_HINT_SHOW_TIMES
    )

    fun increaseShowHintTimes(type: TranslatorType) {
        val types = _types[type]
        val value: Int = _preferences.getParam(types, 0)!!
        _preferences.setParam(types, value + 1)
    }

    fun showHintType(type: TranslatorType): Boolean {
        val types = _types[type]
        val value: Int = _preferences.getParam(types, 0)!!
        // The comparison is inclusive, so counts 0 through 3 show the hint, and it disappears
        // after the fourth increment.
        return value <= HINT_TIMES_SHOWN_BEFORE_HIDING
    }

    companion object {
        val HINT_TIMES_SHOWN_BEFORE_HIDING = 3
    }
}
