/*
 * Groups category and word display settings, both built over the single PreferenceParams passed
 * in.
 */
package com.syladex.fc.infrastructure.configurations.settings.visualization

import com.syladex.fc.infrastructure.preferences.PreferenceParams

class VisualizationSettings(private val _preferenceParam: PreferenceParams) {
    val categorySettings = CategoryVisualizationSettings(_preferenceParam)
    val wordSettings = WordVisualizationSettings(_preferenceParam)
}
