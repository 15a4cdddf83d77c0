/*
 * Mirrors three boolean word-display settings into live properties for the view, and writes the
 * user's toggles straight back into the settings object. The properties start as false and are
 * refreshed from the settings by updateInformation, which runs in onStart and onReset. The toggle
 * handlers change only the settings, so the live properties show new values only after the next
 * refresh.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.settings.WordAppearanceSettings
import kotlinx.coroutines.CoroutineScope

class WordsAppearanceSettingsViewModel(wordAppearanceSettings: WordAppearanceSettings,
                                       parentCoroutineScope: CoroutineScope) :
    ViewModel(parentCoroutineScope){
    private val _wordAppearanceSettings : WordAppearanceSettings = wordAppearanceSettings;

    /**
     * Stays false until updateInformation first runs. This happens in onStart or onReset.
     */
    val showFieldForNativeLanguage: LiveProperty<Boolean> = LiveProperty(_scope, false)
    val drawWordsInGenderColor: LiveProperty<Boolean> = LiveProperty(_scope, false)
    val markCyrillicCharsInLatinField: LiveProperty<Boolean> = LiveProperty(_scope, false)

    private fun updateInformation() {
        showFieldForNativeLanguage.value = _wordAppearanceSettings.showFieldForNativeLanguage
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

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        updateInformation()
    }

    fun onStop() {

    }

    fun onShowFieldForNativeLanguage(newValue: Boolean) {
        // Only the setting changes here. The matching live property keeps its old value until
        // onStart or onReset copies it again.
        _wordAppearanceSettings.showFieldForNativeLanguage = newValue
    }

    fun onDrawWordsInGenderColour(newValue: Boolean) {
        _wordAppearanceSettings.drawWordsInGenderColor = newValue
    }

    fun onMarkCyrillicCharsInLatinField(newValue: Boolean) {
        _wordAppearanceSettings.markCyrillicCharsInLatinField = newValue
    }

}
