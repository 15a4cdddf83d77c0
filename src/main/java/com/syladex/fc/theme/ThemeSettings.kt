/*
 * Contract for reading and storing theme and app-icon preferences, plus applying the preferred
 * light or dark theme or toggling between them.
 */
package com.syladex.fc.theme

import com.syladex.fc.presentation.themes.AppIconType
import com.syladex.fc.presentation.themes.Themes

interface ThemeSettings {
    var automaticThemeChanging: Boolean
    val automaticThemeChangingIsSupported: Boolean
    var preferableAppIcon: AppIconType
    var preferableLightTheme: Themes
    var preferableDarkTheme: Themes
    var currentTheme: Themes
    fun setLightTheme()
    fun setDarkTheme()
    fun switchTheme()
}
