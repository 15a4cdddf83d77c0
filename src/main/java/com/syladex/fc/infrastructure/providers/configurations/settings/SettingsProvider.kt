/*
 * Declares the five settings objects the app reads: word appearance, visualization, game, spaced
 * repetition and text-to-speech. AndroidSettingsProvider implements it by building each one lazily
 * from stored preferences.
 */
package com.syladex.fc.infrastructure.providers.configurations.settings

import com.syladex.fc.infrastructure.configurations.settings.SpacedRepetitionSettings
import com.syladex.fc.infrastructure.configurations.settings.WordAppearanceSettings
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.infrastructure.configurations.settings.visualization.VisualizationSettings
import tts.TtsSettings

interface SettingsProvider {
    val wordAppearanceSettings: WordAppearanceSettings
    val visualizationSettings: VisualizationSettings
    val gameSettings: GameSettings
    val spacedRepetitionSettings: SpacedRepetitionSettings
    val ttsSettings: TtsSettings
}
