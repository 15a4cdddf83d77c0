/*
 * Applies the free-tier limits unless the user is premium or has the stored user-type flag, either
 * of which lifts them. Without either, the limit is two language pairs and one reminder.
 */
package com.syladex.fc.billing

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.preferences.PreferenceParams

class VersionRestrictionsHelper(
    entireDataBase: IEntireDataBase,
    billingService: BillingService,
    preferences: PreferenceParams
) {
    private val _entireDatabase = entireDataBase
    private val _billingService = billingService
    private val _preferences = preferences

    fun canAddNewLanguage(): Boolean {
        val languagePairs = _entireDatabase.languagePairs
        val isPremium = _billingService.isPremium
        val isSecondWaveUserType = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)
        // With one existing pair, a free user may add a second. At two pairs the answer is false.
        return isPremium || languagePairs.size < 2 || isSecondWaveUserType
    }

    fun canAddReminder(numberOfReminders: Int): Boolean {
        val isPremium = _billingService.isPremium
        val isSecondWaveUserType = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)
        // numberOfReminders is the current count, so a free user may add one only while it is
        // zero.
        return isPremium || numberOfReminders < 1 || isSecondWaveUserType
    }

}
