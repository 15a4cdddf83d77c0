/*
 * Declares the set of preference objects a provider must expose, letting callers depend on this
 * contract rather than on the Android-backed implementation that builds them lazily.
 */
package com.syladex.fc.mvp.providers.preferences

import com.syladex.fc.preferences.HiddenOptionPreferences
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.PremiumInformationPreferences
import com.syladex.fc.preferences.ReviewPreferences
import com.syladex.fc.preferences.SpacedRepetitionPreferences
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.preferences.WorkerObserversPreferences
import com.syladex.fc.preferences.WorkingPreferences

/**
 * Members are read-only properties, and the contract says nothing about when each object is
 * created, so implementations may defer construction until first read.
 */
interface PreferencesProvider {
    val preferences: PreferenceParams
    val hintManager: HintManager
    val reviewPreferences: ReviewPreferences
    val spacedRepetitionPreferences: SpacedRepetitionPreferences
    val workingPreferences: WorkingPreferences
    val ttsPreferences: TtsPreferences
    val premiumInformationPreferences: PremiumInformationPreferences
    val workerObserversPreferences: WorkerObserversPreferences
    val hiddenOptionPreferences: HiddenOptionPreferences
}
