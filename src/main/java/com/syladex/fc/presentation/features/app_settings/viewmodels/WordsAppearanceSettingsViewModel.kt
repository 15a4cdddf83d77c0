/*
 * Mirrors three boolean word-appearance settings into live properties and writes the user's
 * toggles back to the settings object. The properties start as false and are loaded from the
 * settings in onStart and in onReset.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.infrastructure.configurations.settings.WordAppearanceSettings
import kotlinx.coroutines.CoroutineScope

class WordsAppearanceSettingsViewModel(
    private val _wordAppearanceSettings : WordAppearanceSettings,

    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    // visible properties.
    val showFieldForNativeLanguage = LiveProperty<Boolean>(scope, false)
    val drawWordsInGenderColor = LiveProperty<Boolean>(scope, false)
    val markCyrillicCharsInLatinField =  LiveProperty<Boolean>(scope, false)

    /**
     * Settings are read on each call, so values changed elsewhere show up here.
     */
    private fun updateInformation() {
        showFieldForNativeLanguage.value =  _wordAppearanceSettings.showFieldForNativeLanguage
        drawWordsInGenderColor.value = _wordAppearanceSettings.drawWordsInGenderColor
        markCyrillicCharsInLatinField.value = _wordAppearanceSettings.markCyrillicCharsInLatinField
    }

    override fun onInit() {
    }

    override fun onReset() {
        updateInformation()
    }

    fun onCreate() {
        init()
    }

    fun onStart() {
        updateInformation()
    }

    fun onStop() {
    }

    fun onDestroy() {
        reset()
    }

    /**
     * Only the stored setting changes; the live property keeps its old value until the next
     * onStart or reset.
     */
    fun onShowFieldForNativeLanguage(newValue: Boolean) {
        _wordAppearanceSettings.showFieldForNativeLanguage = newValue
    }

    fun onDrawWordsInGenderColour(newValue: Boolean) {
        _wordAppearanceSettings.drawWordsInGenderColor = newValue
    }

    /**
     * Like the other toggles, this does not update markCyrillicCharsInLatinField directly.
     */
    fun onMarkCyrillicCharsInLatinField(newValue: Boolean) {
        _wordAppearanceSettings.markCyrillicCharsInLatinField = newValue
    }
}
