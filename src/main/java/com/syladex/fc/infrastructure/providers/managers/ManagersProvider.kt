/*
 * Declares the set of managers the app's infrastructure exposes, so callers depend on this
 * contract rather than on how or when an implementation builds them.
 */
package com.syladex.fc.infrastructure.providers.managers

import com.syladex.fc.infrastructure.managers.AndroidActivityManager
import com.syladex.fc.infrastructure.managers.DataManipulationNotificationManager
import com.syladex.fc.infrastructure.managers.NotificationManager
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.managers.themes.ThemeManager

import app.tts.TtsManager

/**
 * Eight read-only properties; nothing here decides whether an implementation creates them eagerly
 * or lazily, or returns the same instance on each read.
 */
interface ManagersProvider {
    val hintManager: HintManager
    val agreementManager: AgreementManager
    val dataManipulationNotificationManager: DataManipulationNotificationManager
    val androidActivityManager: AndroidActivityManager
    val themeManager: ThemeManager
    val ttsManager: TtsManager
    val purchaseDialogManager: PurchaseDialogManager
    val notificationManager: NotificationManager
}
