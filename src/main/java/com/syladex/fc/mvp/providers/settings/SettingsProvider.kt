/*
 * Declares the read-only settings objects, one for each area of the app, that presenters read from
 * a single provider.
 */
package com.syladex.fc.mvp.providers.settings

import T2.TtsSettings

import com.syladex.fc.settings.GameSettings
import com.syladex.fc.settings.SpacedRepetitionSettings
import com.syladex.fc.settings.VisualizationSettings
import com.syladex.fc.settings.WordAppearanceSettings
import com.syladex.fc.theme.ThemeSettings

interface SettingsProvider {
    val wordAppearanceSettings: WordAppearanceSettings
    val visualizationSettings: VisualizationSettings
    val gameSettings: GameSettings
    val spacedRepetitionSettings: SpacedRepetitionSettings
    /**
     * Declared as ThemeSettings, which lets AndroidSettingsProvider override it with the narrower
     * AndroidThemeSettings.
     */
    val themeSettings: ThemeSettings
    val ttsSettings: TtsSettings
}
