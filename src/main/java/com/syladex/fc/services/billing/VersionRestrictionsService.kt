/*
 * Decides whether a user may add another language pair or reminder. Premium status or the
 * SECOND_WAVE_USER_TYPE preference lifts each limit; otherwise a fixed free count applies.
 */
package com.syladex.fc.services.billing

import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.infrastructure.preferences.PreferenceParams

class VersionRestrictionsService(databaseRepository: DatabaseRepository,
                                 billingService: BillingService,
                                 preferences: PreferenceParams) {
    private val _databaseRepository = databaseRepository
    private val _billingService = billingService
    private val _preferences = preferences

    fun canAddNewLanguage(): Boolean {
        val languages = _databaseRepository.getUserLanguagePairs()
        val isPremium = _billingService.isPremium()
        val isSecondWaveUser = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)
        // For a user who is neither premium nor second-wave, one stored pair still allows a
        // second, but two stored pairs block a third.
        return isPremium ||
                (languages.size < 2) ||
                isSecondWaveUser
    }

    fun canAddReminder(numberOfReminders: Int): Boolean {
        val isPremium = _billingService.isPremium()
        val isSecondWaveUser = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)
        // Free users may add a reminder only while none exist, so 0 gives true and 1 gives false.
        return isPremium ||
                (numberOfReminders < 1) ||
                isSecondWaveUser
    }
}
