/*
 * Each entry sets a service's usage quota: a daily timer limit, a first free allowance, and the
 * two preference keys under which a counter stores its state. All entries except GOOGLE_FREE share
 * the defaults below: 3 timers per day and 0 first free times. GOOGLE_FREE instead has 0 daily
 * timers and 15 first free times. isCountable depends only on the keys, and every shown entry sets
 * both.
 */
package com.syladex.fc.services.counters.enums

import com.syladex.fc.infrastructure.preferences.PreferenceParams

/**
 * Shared defaults for the first free allowance and the daily limit.
 */
internal const val FirstFreeTime: Int = 0
internal const val MaxTimersPerDay: Int = 3

enum class TimersCounterType(
    val maxTimersPerDay: Int,
    val firstFreeTime: Int,
    val preferenceFirstFreeTimes: PreferenceParams.Types?,
    val preferenceTodayUsingTimes: PreferenceParams.Types?
) {

    MULTITRAN(
        maxTimersPerDay = MaxTimersPerDay,
        firstFreeTime = FirstFreeTime,
        preferenceFirstFreeTimes = PreferenceParams.Types.MULTITRAN_FIRST_FREE_TIMES,
        preferenceTodayUsingTimes = PreferenceParams.Types.TODAY_MULTITRAN_TRANSLATIONS_USING_TIMES
    ),
    YANDEX_DICTIONARY(
        maxTimersPerDay = MaxTimersPerDay,
        firstFreeTime = FirstFreeTime,
        preferenceFirstFreeTimes = PreferenceParams.Types.YANDEX_DICTIONARY_FIRST_FREE_TIMES,
        preferenceTodayUsingTimes = PreferenceParams.Types.TODAY_YANDEX_DICTIONARY_TRANSLATIONS_USING_TIMES
    ),
    GOOGLE_FREE(
        maxTimersPerDay = 0,
        firstFreeTime = 15,
        preferenceFirstFreeTimes = PreferenceParams.Types.GOOGLE_FREE_FIRST_FREE_TIMES,
        preferenceTodayUsingTimes = PreferenceParams.Types.TODAY_GOOGLE_FREE_TRANSLATIONS_USING_TIMES
    ),
    DEEPL(
        maxTimersPerDay = MaxTimersPerDay,
        firstFreeTime = FirstFreeTime,
        preferenceFirstFreeTimes = PreferenceParams.Types.DEEPL_FREE_FIRST_FREE_TIMES,
        preferenceTodayUsingTimes = PreferenceParams.Types.TODAY_DEEPL_TRANSLATIONS_USING_TIMES
    );

    val isCountable: Boolean
        get() {
            // The key parameters are nullable, so an entry may lack stored counters; it counts
            // only when both keys are set.
            return preferenceFirstFreeTimes != null && preferenceTodayUsingTimes != null
        }

}
