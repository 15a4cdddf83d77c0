/*
 * Lists the app themes, each pairing a style resource with the name it is stored under. isDark
 * sorts the themes, and getByName turns a stored name back into a theme.
 */
package com.syladex.fc.theme

import com.syladex.fc.R

enum class Themes(val id: Int, val themeName:String) {
    Orange(R.style.OrangeTheme, "light_theme"),
    Blue (R.style.BlueTheme, "blue_theme"),
    BlueGreenProgress(R.style.BlueThemeGreenProgress, "blue_green_progress_theme"),
    Dark(R.style.DarkTheme, "dark_theme"),
    SuperDark(R.style.SuperDarkTheme, "super_dark_theme");

    /**
     * Compares ids, so only Dark and SuperDark are true.
     */
    fun isDark(): Boolean = id == Dark.id || id == SuperDark.id
    /**
     * The complement of isDark, so Orange, Blue and BlueGreenProgress count as light.
     */
    fun isLight(): Boolean = !isDark()

    companion object {
        // Exact, case-sensitive match on themeName that returns null when no theme matches.
        fun getByName(name:String): Themes? {
            for(item in entries) {
                if (item.themeName == name) {
                    return item
                }
            }
            return null
        }
    }
}
