/*
 * Binds three switches that control how words are displayed: the native language field, gender
 * colouring and marking Cyrillic characters in Latin fields. User toggles go one way, into
 * WordsAppearanceSettingsViewModel as Booleans. Boolean streams from the view model go the other
 * way, setting each switch's checked state. Preferences must be found before listeners and
 * observers use the lateinit fields, and the view model's create call comes last. The lifecycle is
 * forwarded exactly as on the synchronization screen.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.presentation.features.app_settings.viewmodels.WordsAppearanceSettingsViewModel

class WordsAppearanceSettingsFragment : PreferenceBaseFragment() {

    /**
     * The view model is resolved lazily from the provider, the first time attachObservers reads
     * it.
     */
    private val viewModel: WordsAppearanceSettingsViewModel by lazy { _viewModelProvider.wordsAppearanceSettingsViewModel }

    private lateinit var _showFieldForNativeLanguage: SwitchPreference
    private lateinit var _drawWordsInGenderColour: SwitchPreference
    private lateinit var _markCyrillicCharInLatinField: SwitchPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This inflates the switches whose keys are looked up in assignControls.
        setPreferencesFromResource(R.xml.settings_words_appearance, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls()
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    private fun assignControls() {
        // The keys must match the XML exactly, including their spelling, or the !! throws when the
        // view is created.
        _showFieldForNativeLanguage = findPreference("SHOW_NATIVE_LANGUAGE_FIELDS")!!
        _drawWordsInGenderColour = findPreference("COLORIZED_WORD_IN_GENDER_COLOR")!!
        _markCyrillicCharInLatinField = findPreference("WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS")!!
    }

    private fun assignListeners() {
        // Each change listener forwards the new value to the view model before the switch stores
        // it.
        _showFieldForNativeLanguage.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
            onShowFieldForNativeLanguageChanged(preference, newValue)
        }
        _drawWordsInGenderColour.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
            onDrawWordsInGenderColourChanged(preference, newValue)
        }
        _markCyrillicCharInLatinField.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
            onMarkCyrillicCharsChanged(preference, newValue)
        }
    }

    private fun attachObservers() {
        subscribe(viewModel.showFieldForNativeLanguage) { showFieldForNativeLanguage(it) }
        subscribe(viewModel.drawWordsInGenderColor) { drawWordsInGenderColor(it) }
        subscribe(viewModel.markCyrillicCharsInLatinField) { markCyrillicCharsInLatinField(it) }
    }

    private fun showFieldForNativeLanguage(value: Boolean) {
        // Setting isChecked from code does not call the change listener, so values pushed by the
        // view model are not sent back to it.
        _showFieldForNativeLanguage.isChecked = value
    }

    private fun drawWordsInGenderColor(value: Boolean) {
        _drawWordsInGenderColour.isChecked = value
    }

    private fun markCyrillicCharsInLatinField(value: Boolean) {
        _markCyrillicCharInLatinField.isChecked = value
    }

    private fun onShowFieldForNativeLanguageChanged(preference: Preference, newValue: Any): Boolean {
        // A SwitchPreference delivers a Boolean as newValue, so the cast holds. Returning true
        // lets the switch accept and persist the toggle.
        viewModel.onShowFieldForNativeLanguage(newValue as Boolean)
        return true
    }

    private fun onDrawWordsInGenderColourChanged(preference: Preference, newValue: Any): Boolean {
        // This follows the same pattern: the cast Boolean goes to the view model, and true accepts
        // the change.
        viewModel.onDrawWordsInGenderColour(newValue as Boolean)
        return true
    }

    private fun onMarkCyrillicCharsChanged(preference: Preference, newValue: Any): Boolean {
        // This is the same again for the Cyrillic marking switch, and the toggle is never
        // rejected.
        viewModel.onMarkCyrillicCharsInLatinField(newValue as Boolean)
        return true
    }

}
