/*
 * Builds each settings object from the shared preferences provider and logger, creating each one
 * only when its property is first read. The companion factories take the provider instance and
 * read its private fields. Game, visualization and word appearance settings use the general
 * preferences. Spaced repetition settings add their own preference store, and TTS settings use
 * only the TTS store. Each property uses Kotlin's default synchronized lazy mode, so every
 * settings object is built at most once and the same instance is returned to all callers.
 */
package com.syladex.fc.infrastructure.providers.configurations.settings

import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.WordAppearanceSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.configurations.settings.visualization.VisualizationSettings
import com.syladex.fc.infrastructure.implementation.tts_settings.AndroidTtsSetting
import com.syladex.fc.infrastructure.providers.preferences.PreferencesProvider
import tts.TtsSettings
import app.util2.Logger

class AndroidSettingsProvider(
    preferenceProvider: PreferencesProvider,
    log: Logger,
) : SettingsProvider {
    /**
     * These are kept as private fields so the companion factories, which get the provider as a
     * parameter, can reach them; a companion may read its class's private members.
     */
    private val _preferencesProvider = preferenceProvider
    private val _log = log

    override val wordAppearanceSettings: WordAppearanceSettings by lazy { createWordAppearanceSettings(this) }
    override val visualizationSettings: VisualizationSettings by lazy { createVisualizationSettings(this) }
    override val gameSettings: GameSettings by lazy { createGameSettings(this) }
    override val spacedRepetitionSettings: SpacedRepetitionSettings by lazy {
        createSpacedRepetitionSettings(this)
    }
    override val ttsSettings: TtsSettings by lazy { createTtsSettings(this) }

    companion object {
        private fun createGameSettings(provider: AndroidSettingsProvider): GameSettings =
            GameSettings(
                provider._preferencesProvider.preferences,
                provider._log,
            )

        /**
         * This is the only settings object that reads two preference stores: the general
         * preferences and the spaced-repetition preferences.
         */
        private fun createSpacedRepetitionSettings(provider: AndroidSettingsProvider): SpacedRepetitionSettings =
            SpacedRepetitionSettings(
                provider._preferencesProvider.preferences,
                provider._preferencesProvider.spacedRepetitionPreferences,
                provider._log,
            )

        /**
         * The factory returns the concrete AndroidTtsSetting, but the ttsSettings property hands
         * it out only as the TtsSettings interface.
         */
        private fun createTtsSettings(provider: AndroidSettingsProvider): AndroidTtsSetting =
            AndroidTtsSetting(
                provider._preferencesProvider.ttsPreferences,
            )

        /**
         * Visualization settings get no logger, unlike the game and word appearance settings.
         */
        private fun createVisualizationSettings(provider: AndroidSettingsProvider): VisualizationSettings =
            VisualizationSettings(
                provider._preferencesProvider.preferences,
            )

        private fun createWordAppearanceSettings(provider: AndroidSettingsProvider): WordAppearanceSettings =
            WordAppearanceSettings(
                provider._preferencesProvider.preferences,
                provider._log,
            )
    }
}
