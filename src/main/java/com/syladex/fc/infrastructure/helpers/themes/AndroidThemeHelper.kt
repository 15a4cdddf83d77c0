/*
 * Keeps the app's theme choices in PreferenceParams: the current theme, preferred dark and light
 * themes, an app icon and an automatic switching flag. Getters read a stored name and fall back to
 * fixed themes or icons when the name is missing or unknown, and setters write the name back under
 * its key. setDarkTheme, setLightTheme and switchTheme combine these by copying a preferred theme
 * into the current-theme slot. getCurrentContextTheme wraps the application context with the
 * current theme's id.
 */
package com.syladex.fc.infrastructure.helpers.themes

import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.themes.AppIconType
import com.syladex.fc.presentation.themes.Themes

class AndroidThemeHelper(context: Context, preferences: PreferenceParams) : ThemeHelper {
    /**
     * The application context is kept, so the helper does not store the passed-in context itself.
     */
    private val _applicationContext = context.applicationContext
    private val _preferences = preferences

    override fun getCurrentContextTheme(): ContextThemeWrapper {
        return ContextThemeWrapper(_applicationContext, getCurrentTheme().id)
    }

    override fun getCurrentTheme(): Themes {
        val guiTheme = _preferences.getParam(PreferenceParams.Types.PREFERENCE_GUI_THEME, Themes.BlueGreenProgress.themeName)
        if (guiTheme != null) {
            // Writes the read name back to the same key; an unknown name is stored unchanged while
            // BlueGreenProgress is returned.
            _preferences.setParam(PreferenceParams.Types.PREFERENCE_GUI_THEME, guiTheme)
            return Themes.getByName(guiTheme) ?: Themes.BlueGreenProgress
        }
        return Themes.BlueGreenProgress
    }

    override fun getAutomaticThemeChangingIsSupported(): Boolean {
        // Needs API level 29 (Android 10) or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    override fun getAutomaticThemeChanging(): Boolean {
        var value = false
        // On older versions the stored flag is not read and false is returned.
        if (this.getAutomaticThemeChangingIsSupported()) {
            value = _preferences.getParam(PreferenceParams.Types.AUTOMATIC_GUI_THEME_SWITCHING, false)
        }
        return value
    }

    override fun getPreferableAppIcon(): AppIconType {
        val appIcon = _preferences.getParam(PreferenceParams.Types.PREFERABLE_APP_ICON, AppIconType.AppIcon.iconTag)
        if (appIcon != null) {
            return AppIconType.getByName(appIcon)
                ?: AppIconType.AppIcon
        }
        return AppIconType.AppIcon
    }

    override fun getPreferableDarkTheme(): Themes {
        val theme = _preferences.getParam(PreferenceParams.Types.PREFERABLE_DARK_THEME, Themes.Dark.themeName)
        if (theme != null) {
            return Themes.getByName(theme) ?: Themes.Dark
        }
        return Themes.Dark
    }

    override fun getPreferableLightTheme(): Themes {
        val theme = _preferences.getParam(PreferenceParams.Types.PREFERABLE_LIGHT_THEME, Themes.BlueGreenProgress.themeName)
        if (theme != null) {
            // A missing entry reads as BlueGreenProgress, but a null or unknown name yields
            // Orange.
            return Themes.getByName(theme) ?: Themes.Orange
        }
        return Themes.Orange
    }

    override fun setAutomaticThemeChanging(value: Boolean) {
        _preferences.setParam(PreferenceParams.Types.AUTOMATIC_GUI_THEME_SWITCHING, value)
    }

    override fun setCurrentTheme(value: Themes) {
        _preferences.setParam(PreferenceParams.Types.PREFERENCE_GUI_THEME, value.themeName)
    }

    override fun setDarkTheme() {
        this.setCurrentTheme(this.getPreferableDarkTheme())
    }

    override fun setLightTheme() {
        this.setCurrentTheme(this.getPreferableLightTheme())
    }

    override fun setPreferableAppIcon(value: AppIconType) {
        _preferences.setParam(PreferenceParams.Types.PREFERABLE_APP_ICON, value.iconTag)
    }

    override fun setPreferableDarkTheme(value: Themes) {
        _preferences.setParam(PreferenceParams.Types.PREFERABLE_DARK_THEME, value.themeName)
    }

    override fun setPreferableLightTheme(value: Themes) {
        _preferences.setParam(PreferenceParams.Types.PREFERABLE_LIGHT_THEME, value.themeName)
    }

    override fun switchTheme() {
        // If the current theme reports dark, the preferred light theme becomes current; otherwise
        // the preferred dark one does, even when it equals the current theme.
        if (this.getCurrentTheme().isDark()) {
            this.setLightTheme()
        }
        else {
            this.setDarkTheme()
        }
    }

}
