/*
 * Limits translations from the MULTITRAN, Yandex dictionary and DeepL services with one use
 * counter per service. The limit applies only to users the billing service does not report as
 * premium. Each counter is loaded from and saved to preferences, so loadRestrictionTimes should
 * run before the first check for stored usage to count. For premium users every method returns
 * early, and nothing is counted, loaded or saved.
 */
package com.syladex.fc.services.counters

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.counters.enums.TimersCounterType
import com.syladex.fc.services.counters.interfaces.IUsingTimersCounter

class TranslationUsingTimesCounter(preferences: PreferenceParams, billingService: BillingService) {
    private val _usingTimersCounter: Map<TimersCounterType, IUsingTimersCounter> = mapOf(
        TimersCounterType.MULTITRAN to UsingTimersCounter(TimersCounterType.MULTITRAN, preferences),
        TimersCounterType.YANDEX_DICTIONARY to UsingTimersCounter(TimersCounterType.YANDEX_DICTIONARY, preferences),
        TimersCounterType.DEEPL to UsingTimersCounter(TimersCounterType.DEEPL, preferences),
    )

    private val _billingService: BillingService
    /**
     * Checked on every call rather than once, so a change in premium status takes effect at the
     * next call.
     */
    private fun askForRestrictionTimes(): Boolean {
        return !_billingService.isPremium()
    }

    fun canGetTranslation(type: TimersCounterType): Boolean {
        return if (askForRestrictionTimes()) {
            (_usingTimersCounter[type]?.leftTimes() ?: 0) > 0
        } else {
            true
        }
    }

    fun increaseTimesForTranslation(type: TimersCounterType) {
        if (askForRestrictionTimes()) {
            _usingTimersCounter[type]?.addTimes(1)
            // Saves all counters, not only this type's, after each use so the new count is
            // persisted right away.
            saveRestrictionTimes()
        }
    }

    fun loadRestrictionTimes() {
        if (askForRestrictionTimes()) {
            _usingTimersCounter.values.forEach { it.load() }
        }
    }

    fun saveRestrictionTimes() {
        if (askForRestrictionTimes()) {
            _usingTimersCounter.values.forEach { it.save() }
        }
    }

    init {
        _billingService = billingService
    }
}
