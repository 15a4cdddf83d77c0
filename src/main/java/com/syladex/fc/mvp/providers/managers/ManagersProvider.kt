/*
 * Declares the theme and text-to-speech managers an app-wide provider exposes.
 */
package com.syladex.fc.mvp.providers.managers

import P2.TtsManager

import com.syladex.fc.theme.ThemeManager

interface ManagersProvider {

    val themeManager: ThemeManager

    val ttsManager: TtsManager
}
