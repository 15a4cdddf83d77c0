/*
 * Defines the contract for reaching the app's preference stores, so code can depend on these eight
 * typed stores without knowing how they are created.
 */
package com.syladex.fc.infrastructure.providers.preferences

import com.syladex.fc.infrastructure.preferences.HiddenOptionPreferences
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.preferences.PremiumInformationPreferences
import com.syladex.fc.infrastructure.preferences.ReviewPreferences
import com.syladex.fc.infrastructure.preferences.SpacedRepetitionPreferences
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import com.syladex.fc.infrastructure.preferences.WorkerObserversPreferences
import com.syladex.fc.infrastructure.preferences.WorkingPreferences

/**
 * hiddenOptionPreferences sits alongside preferences here, but the interface does not require it
 * to share that store; any such tie is left to the implementation.
 */
interface PreferencesProvider {
    val preferences: PreferenceParams
    val reviewPreferences: ReviewPreferences
    val spacedRepetitionPreferences: SpacedRepetitionPreferences
    val workingPreferences: WorkingPreferences
    val ttsPreferences: TtsPreferences
    val premiumInformationPreferences: PremiumInformationPreferences
    val workerObserversPreferences: WorkerObserversPreferences
    val hiddenOptionPreferences: HiddenOptionPreferences
}
