/*
 * Lets one androidx change listener class serve three WordsAppearanceSettingsFragment handlers.
 * The type number fixed at construction picks which static method receives the preference and its
 * new value.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

/** Forwards a preference change to the WordsAppearanceSettingsFragment handler selected by {@code type}. */
public final class WordsAppearancePreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
	public final int type;
	public final WordsAppearanceSettingsFragment fragment;

	public WordsAppearancePreferenceChangeHandler(WordsAppearanceSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// Type 0 calls l, type 1 calls p, and anything else calls n, negatives included. The
		// returned boolean tells the framework whether to accept newValue.
		switch (this.type) {
			case 0: return WordsAppearanceSettingsFragment.l(this.fragment, preference, newValue);
			case 1: return WordsAppearanceSettingsFragment.p(this.fragment, preference, newValue);
			default: return WordsAppearanceSettingsFragment.n(this.fragment, preference, newValue);
		}
	}
}
