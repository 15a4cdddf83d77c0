/*
 * Builds the word-appearance settings screen, whose three switches are bound both ways to
 * WordsAppearanceSettingsViewModel. A user toggle goes to the matching view-model handler as a
 * Boolean. The view model's streams set each switch's checked state. Subscriptions are collected
 * in a ClosableDisposables container, which onDestroy clears after destroying the view model.
 */
package com.syladex.fc.app_settings.fragments

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.syladex.fc.R
import com.syladex.fc.app_settings.viewmodels.WordsAppearanceSettingsViewModel
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

class WordsAppearanceSettingsFragment : PreferenceBaseFragment() {
	private lateinit var _showFieldForNativeLanguage: SwitchPreference
	private lateinit var _drawWordsInGenderColour: SwitchPreference
	private lateinit var _markCyrillicCharInLatinField: SwitchPreference


	private val viewModel: WordsAppearanceSettingsViewModel by lazy { _viewModelProvider.wordsAppearanceSettingsViewModel }
	/**
	 * One container per fragment instance; it is filled in attachObservers and emptied in
	 * onDestroy.
	 */
	private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()

	private fun assignControls() {
		// checkNotNull throws if the key is missing, and the cast throws ClassCastException if the
		// XML declares a different preference type under that key.
		_showFieldForNativeLanguage =
			checkNotNull(findPreference<Preference>("SHOW_NATIVE_LANGUAGE_FIELDS")) as SwitchPreference
		_drawWordsInGenderColour =
			checkNotNull(findPreference<Preference>("COLORIZED_WORD_IN_GENDER_COLOR")) as SwitchPreference
		_markCyrillicCharInLatinField =
			checkNotNull(findPreference<Preference>("WARNING_FOR_CIRILLIC_CHARS_IN_LATIN_FIELDS")) as SwitchPreference
	}

	private fun assignListeners() {
		// Returning true accepts the new value so the switch updates; a null newValue throws
		// before reaching the view model.
		_showFieldForNativeLanguage.setOnPreferenceChangeListener { _, newValue -> viewModel.onShowFieldForNativeLanguage(checkNotNull(newValue) as Boolean); true }
		_drawWordsInGenderColour.setOnPreferenceChangeListener { _, newValue -> viewModel.onDrawWordsInGenderColour(checkNotNull(newValue) as Boolean); true }
		_markCyrillicCharInLatinField.setOnPreferenceChangeListener { _, newValue -> viewModel.onMarkCyrillicCharsInLatinField(checkNotNull(newValue) as Boolean); true }
	}

	private fun attachObservers() {
		// Subscriptions run in lifecycleScope, and a null emission throws at checkNotNull rather
		// than being shown.
		_disposables.add(viewModel.showFieldForNativeLanguage.subscribe({ showFieldForNativeLanguage(checkNotNull(it)) }, lifecycleScope))
		_disposables.add(viewModel.drawWordsInGenderColor.subscribe({ drawWordsInGenderColor(checkNotNull(it)) }, lifecycleScope))
		_disposables.add(viewModel.markCyrillicCharsInLatinField.subscribe({ markCyrillicCharsInLatinField(checkNotNull(it)) }, lifecycleScope))
	}

	private fun drawWordsInGenderColor(isChecked: Boolean) {
		// Setting isChecked in code does not invoke the change listener, so a view-model update
		// does not loop back into onDrawWordsInGenderColour.
		_drawWordsInGenderColour.isChecked = isChecked
	}

	private fun markCyrillicCharsInLatinField(isChecked: Boolean) {
		_markCyrillicCharInLatinField.isChecked = isChecked
	}

	private fun showFieldForNativeLanguage(isChecked: Boolean) {
		_showFieldForNativeLanguage.isChecked = isChecked
	}

	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		// Inflation must come before assignControls, and viewModel.onCreate comes after the
		// subscriptions so its first values reach the switches.
		setPreferencesFromResource(R.xml.settings_words_appearance, rootKey)
		assignControls()
		assignListeners()
		attachObservers()
		viewModel.onCreate()
	}

	override fun onDestroy() {
		super.onDestroy()
		viewModel.onDestroy()
		// Clearing after viewModel.onDestroy ends the subscriptions added in attachObservers.
		_disposables.clear()
	}

	override fun onStart() {
		super.onStart()
		viewModel.onStart()
	}

	override fun onStop() {
		super.onStop()
		viewModel.onStop()
	}
}
