/*
 * Creates each settings object from stored preferences the first time it is read and caches it for
 * the life of this provider. Nothing touches preferences at construction time. Each value uses
 * Kotlin's default synchronized lazy, so it is built once even under concurrent first access.
 */
package com.syladex.fc.mvp.providers.settings

import T2.TtsSettings

import app.util2.Logger as Log
import android.content.Context

import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.providers.preferences.PreferencesProvider
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import com.syladex.fc.settings.VisualizationSettings
import com.syladex.fc.settings.WordAppearanceSettings
import com.syladex.fc.theme.AndroidThemeSettings
import com.syladex.fc.tts.AndroidTtsSettingProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class AndroidSettingsProvider constructor(context: Context, log: Log,
                                          serviceProvider: ServicesProvider, preferencesProvider: PreferencesProvider) : SettingsProvider {
    /**
     * The cast runs only on first access and throws ClassCastException if the application context
     * is not a MainApplication.
     */
    private val _application: MainApplication by lazy { context.applicationContext as MainApplication }
    private val _log:Log = log
    private val _servicesProvider:ServicesProvider = serviceProvider
    private val _preferencesProvider:PreferencesProvider = preferencesProvider

    private val presentersSupervisorJob: Job by lazy { SupervisorJob() }
    /**
     * Work launched here runs on the main thread, and the supervisor job keeps one failed child
     * from cancelling the others.
     */
    private val generalCoroutineScopeScope:CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + presentersSupervisorJob) }

    override val wordAppearanceSettings: WordAppearanceSettings by lazy { WordAppearanceSettings(_preferencesProvider.preferences, _log) }
    override val visualizationSettings: VisualizationSettings by lazy { VisualizationSettings(_preferencesProvider.preferences) }
    override val gameSettings: GameSettings by lazy{ GameSettings(_preferencesProvider.preferences, _log) }
    /**
     * Reads two stores, the general preferences and a separate spaced-repetition store.
     */
    override val spacedRepetitionSettings: SpacedRepetitionSettings by lazy{ SpacedRepetitionSettings(_preferencesProvider.preferences, _preferencesProvider.spacedRepetitionPreferences, _log) }
    override val themeSettings: AndroidThemeSettings by lazy{ AndroidThemeSettings(_preferencesProvider.preferences) }

    /**
     * Unlike the other settings, this one also depends on billingService from ServicesProvider.
     */
    override val ttsSettings: TtsSettings by lazy{ AndroidTtsSettingProvider(_preferencesProvider.ttsPreferences, _servicesProvider.billingService) }
}
