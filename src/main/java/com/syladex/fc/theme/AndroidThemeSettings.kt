/*
 * Stores theme and app-icon choices in PreferenceParams, keeping each enum as its name string and
 * turning it back into an enum on read. Every getter passes a default name to getParam and uses a
 * fixed enum value when the result is null or unrecognised. setLightTheme and setDarkTheme copy
 * the preferred light or dark theme into currentTheme, and switchTheme chooses between them by
 * whether the current theme is dark. Automatic switching is only reported on Android 10 (API level
 * Q) and later.
 */
package com.syladex.fc.theme

import android.os.Build

import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.themes.AppIconType
import com.syladex.fc.presentation.themes.Themes

class AndroidThemeSettings(private val _preferences: PreferenceParams) : ThemeSettings {
    override val automaticThemeChangingIsSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override var automaticThemeChanging: Boolean
        get() {
            // Below API Q this returns false whatever is stored, but the setter still writes, so a
            // stored true is kept and not shown.
            return if (!automaticThemeChangingIsSupported) {
                false
            } else {
                _preferences.getParam(PreferenceParams.Types.AUTOMATIC_GUI_THEME_SWITCHING, false)
            }
        }
        set(value) {
            _preferences.setParam(PreferenceParams.Types.AUTOMATIC_GUI_THEME_SWITCHING, value)
        }

    override var preferableAppIcon: AppIconType
        get() {
            val src = _preferences.getParam(PreferenceParams.Types.PREFERABLE_APP_ICON, AppIconType.AppIcon.iconTag)
            // A stored tag that matches no icon, for example a removed one, yields AppIcon rather
            // than null.
            return src?.let { AppIconType.getByName(it) } ?: AppIconType.AppIcon
        }
        set(value) {
            _preferences.setParam(PreferenceParams.Types.PREFERABLE_APP_ICON, value.iconTag)
        }

    override var preferableDarkTheme: Themes
        get() {
            val src = _preferences.getParam(PreferenceParams.Types.PREFERABLE_DARK_THEME, Themes.Dark.themeName)
            return src?.let { Themes.getByName(it) } ?: Themes.Dark
        }
        set(value) {
            _preferences.setParam(PreferenceParams.Types.PREFERABLE_DARK_THEME, value.themeName)
        }

    override var preferableLightTheme: Themes
        get() {
            val src = _preferences.getParam(PreferenceParams.Types.PREFERABLE_LIGHT_THEME, Themes.BlueGreenProgress.themeName)
            return src?.let { Themes.getByName(it) } ?: Themes.Orange
        }
        set(value) {
            _preferences.setParam(PreferenceParams.Types.PREFERABLE_LIGHT_THEME, value.themeName)
        }

    override var currentTheme: Themes
        get() {
            val themeKey = PreferenceParams.Types.PREFERENCE_GUI_THEME
            val defaultThemeName = Themes.BlueGreenProgress.themeName

            // Get the saved theme from preferences
            val src = _preferences.getParam(themeKey, defaultThemeName)

            // Store the read value back and return the matching theme, if any
            if (src != null) {
                // This getter has a side effect: it writes back whatever getParam returned, so
                // reading it can store the default name for later reads.
                _preferences.setParam(themeKey, src)
                val theme = Themes.getByName(src)
                if (theme != null) {
                    return theme
                }
            }

            // Fall back to the default theme
            return Themes.BlueGreenProgress
        }
        set(value) {
            _preferences.setParam(PreferenceParams.Types.PREFERENCE_GUI_THEME, value.themeName)
        }

    override fun setLightTheme() {
        // Goes through the currentTheme setter, so this persists the preferred theme's name. For
        // example, if "blue_theme" is stored as the light preference, "blue_theme" becomes the
        // current theme.
        currentTheme = preferableLightTheme
    }

    override fun setDarkTheme() {
        currentTheme = preferableDarkTheme
    }

    /**
     * Dark and SuperDark count as dark, so switching from either applies the preferable light
     * theme, and from any other theme the preferable dark theme.
     */
    override fun switchTheme() {
        when (currentTheme.isDark()) {
            true -> setLightTheme()
            false -> setDarkTheme()
        }
    }
}
