package com.syladex.fc.presentation.themes

/**
 * Interface for notifying about theme changes.
 */
interface ThemeChangeNotifier {
    /**
     * Notifies that the theme has changed.
     */
    fun notifyThemeChanged()
}
