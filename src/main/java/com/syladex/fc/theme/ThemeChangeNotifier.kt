package com.syladex.fc.theme

/**
 * Callback through which an implementer is told that the theme changed.
 */
interface ThemeChangeNotifier {
    fun notifyThemeChanged()
}
