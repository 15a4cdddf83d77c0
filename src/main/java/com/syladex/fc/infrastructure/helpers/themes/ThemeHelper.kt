/*
 * Declares theme operations: reading and setting the current theme, the preferred dark and light
 * themes, the app icon and the automatic switching flag, plus a toggle.
 */
package com.syladex.fc.infrastructure.helpers.themes

import android.view.ContextThemeWrapper
import com.syladex.fc.presentation.themes.AppIconType
import com.syladex.fc.presentation.themes.Themes

interface ThemeHelper {
    fun getCurrentContextTheme(): ContextThemeWrapper
    fun getCurrentTheme(): Themes
    /**
     * Separate from getAutomaticThemeChanging; AndroidThemeHelper ties it to the Android version.
     */
    fun getAutomaticThemeChangingIsSupported(): Boolean
    fun getAutomaticThemeChanging(): Boolean
    fun getPreferableAppIcon(): AppIconType
    fun getPreferableDarkTheme(): Themes
    fun getPreferableLightTheme(): Themes
    fun setAutomaticThemeChanging(value: Boolean)
    fun setCurrentTheme(value: Themes)
    fun setDarkTheme()
    fun setLightTheme()
    fun setPreferableAppIcon(value: AppIconType)
    fun setPreferableDarkTheme(value: Themes)
    fun setPreferableLightTheme(value: Themes)
    fun switchTheme()
}
