/*
 * Decides whether free-tier limits block adding a language pair or a reminder, by combining
 * premium status, stored data and a preference flag.
 */
package com.syladex.fc.billing

import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.preferences.PreferenceParams

class VersionRestrictionsService(
    private val _databaseRepository: DatabaseRepository,
    private val _billingService: BillingService,
    private val _preferences: PreferenceParams
) {
    fun canAddNewLanguage(): Boolean {
        val userLanguagePairs = _databaseRepository.getUserLanguagePairs()
        val premium = _billingService.isPremium()
        val secondWaveUser = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)
        // Allowed when premium, when fewer than two pairs exist, or for a second-wave user; a free
        // user with 2 pairs is refused.
        return premium || userLanguagePairs.size < 2 || secondWaveUser
    }

    fun canAddReminder(numberOfReminders: Int): Boolean {
        val premium = _billingService.isPremium()
        val secondWaveUser = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)
        // A free user who is not second-wave may add only the first reminder: a count of 0 passes,
        // and 1 is refused.
        return premium || numberOfReminders < 1 || secondWaveUser
    }
}
