/*
 * Lists the app themes, pairing each style resource with a name string that getByName matches on,
 * and sorts each theme into dark or light.
 */
package com.syladex.fc.presentation.themes

import com.syladex.fc.R

enum class Themes(val id: Int, val themeName: String) {
    Orange(R.style.OrangeTheme, "light_theme"),
    Blue(R.style.BlueTheme, "blue_theme"),
    BlueGreenProgress(R.style.BlueThemeGreenProgress, "blue_green_progress_theme"),
    Dark(R.style.DarkTheme, "dark_theme"),
    SuperDark(R.style.SuperDarkTheme, "super_dark_theme");

    companion object {
        /**
         * Matches themeName, so "light_theme" gives Orange, and an unknown name gives null.
         */
        fun getByName(name: String): Themes? {
            return entries.firstOrNull { it.themeName == name }
        }
    }

    /**
     * Compares by style id, so Dark and SuperDark give true.
     */
    fun isDark() = this.id == Dark.id || this.id == SuperDark.id

    /**
     * Orange, Blue and BlueGreenProgress all count as light.
     */
    fun isLight() = !isDark()
}
