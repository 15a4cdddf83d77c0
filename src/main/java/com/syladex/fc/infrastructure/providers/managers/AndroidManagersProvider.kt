/*
 * Builds the app's Android-side managers on demand and hands them out through the ManagersProvider
 * contract. Each property is a lazy singleton per provider instance, created on first read from
 * the core, helper, preference and settings providers passed in. Only the application context is
 * kept. The coroutine scope given at construction goes to the activity and TTS managers, so their
 * work runs under that caller-owned scope.
 */
package com.syladex.fc.infrastructure.providers.managers

import android.content.Context

import com.syladex.fc.infrastructure.managers.AndroidActivityManager
import com.syladex.fc.infrastructure.managers.DataManipulationNotificationManager
import com.syladex.fc.infrastructure.managers.NotificationManager
import com.syladex.fc.infrastructure.managers.PurchaseDialogManager
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.managers.themes.ThemeManager
import com.syladex.fc.infrastructure.providers.configurations.settings.SettingsProvider
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.infrastructure.providers.helpers.HelpersProvider
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider

import app.tts.TtsManager

import kotlinx.coroutines.CoroutineScope

class AndroidManagersProvider(
    context: Context,
    private val _cores: CoreProviders,
    private val _helpers: HelpersProvider,
    private val _preferences: PreferencesProvider,
    private val _settingsProvider: SettingsProvider,
    generalCoroutineScope: CoroutineScope,
) : ManagersProvider {
    /**
     * Keeping the application context rather than the given one stops an Activity passed in from
     * being held by these long-lived managers.
     */
    private val _applicationContext = context.applicationContext

    override val hintManager: HintManager by lazy {
        HintManager(
            context = _applicationContext,
            labels = _cores.localizer,
        )
    }

    override val agreementManager: AgreementManager by lazy {
        AgreementManager(context = _applicationContext)
    }

    override val dataManipulationNotificationManager: DataManipulationNotificationManager by lazy {
        DataManipulationNotificationManager(context = _applicationContext)
    }

    /**
     * The instance is built and create() is called inside the same lazy block. Every reader
     * therefore gets a manager that is already created, and create() runs once per provider, on
     * whichever thread reads this first.
     */
    override val androidActivityManager: AndroidActivityManager by lazy {
        val result = AndroidActivityManager(
            log = _cores.log,
            parentCoroutineScope = generalCoroutineScope,
        )
        result.create()
        result
    }

    override val themeManager: ThemeManager by lazy {
        ThemeManager(
            _helpers.themeHelper,
            _cores.log,
        )
    }

    override val ttsManager: TtsManager by lazy {
        TtsManager(
            applicationContext = _applicationContext,
            ttsSettings = _settingsProvider.ttsSettings,
            generalCoroutineScope = generalCoroutineScope
        )
    }

    override val purchaseDialogManager: PurchaseDialogManager by lazy {
        PurchaseDialogManager(log = _cores.log)
    }

    override val notificationManager: NotificationManager by lazy {
        NotificationManager(
            _applicationContext,
            _helpers.themeHelper,
            _helpers.languageHelper,
            _preferences.preferences,
            _cores.localizer
        )
    }

}
