/*
 * Pairs a display label with a window size; toString returns the label.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

data class WindowSizeItem(
    val item: String,
    val windowSize: Int
) {

    override fun toString(): String {
        return item
    }
}
