/*
 * Groups the word and category display settings. Both are built once at construction over the same
 * preference store.
 */
package com.syladex.fc.settings

import com.syladex.fc.preferences.PreferenceParams

class VisualizationSettings(private val _preferenceParam: PreferenceParams){

    val wordSettings = WordVisualizationSettings(_preferenceParam)
    val categorySettings = CategoryVisualizationSettings(_preferenceParam)
}
