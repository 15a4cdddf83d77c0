/*
 * Supplies the localized limit message shown for each translation service whose use is counted.
 */
package com.syladex.fc.services.counters

import com.syladex.fc.R
import com.syladex.fc.services.counters.enums.TimersCounterType
import com.syladex.fc.services.counters.interfaces.TimersCounterStringProvider
import app.util2.Localizer

class AndroidTimersCounterStringProvider(localizer: Localizer) : TimersCounterStringProvider{
    private val _localizer = localizer
    /**
     * All three texts are resolved once, at construction. The MULTITRAN entry goes through the
     * overload that takes the localizer's context.
     */
    private val _map: Map<TimersCounterType, CharSequence> = mapOf(
        TimersCounterType.MULTITRAN to _localizer.getText(_localizer.context, R.string.dialog_message_multitran_translations_limit_legacy),
        TimersCounterType.YANDEX_DICTIONARY to _localizer.getText(R.string.dialog_message_yandex_dictionary_translations_limit),
        TimersCounterType.DEEPL to _localizer.getText(R.string.dialog_message_deepl_dictionary_translations_limit)
    )

    /**
     * Returns null for any type without an entry.
     */
    override fun getRestrictionText(type: TimersCounterType): CharSequence? {
        return _map[type]
    }
}
