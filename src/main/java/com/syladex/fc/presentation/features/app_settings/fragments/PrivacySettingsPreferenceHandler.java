/*
 * Lets one class act as change and click listener for PrivacySettingsFragment preferences. Both
 * callbacks switch on the same type number fixed at construction, but they map it differently.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

/** Forwards preference changes and clicks to the PrivacySettingsFragment handler selected by {@code type}. */
public final class PrivacySettingsPreferenceHandler implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	public final int type;
	public final PrivacySettingsFragment fragment;

	public PrivacySettingsPreferenceHandler(PrivacySettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// Type 0 goes to l and every other value to k. True lets the framework keep newValue;
		// false rejects it.
		switch (this.type) {
			case 0: return PrivacySettingsFragment.l(this.fragment, preference, newValue);
			default: return PrivacySettingsFragment.k(this.fragment, preference, newValue);
		}
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		switch (this.type) {
			case 2: return PrivacySettingsFragment.o(this.fragment, preference);
			case 3: return PrivacySettingsFragment.t(this.fragment, preference);
			// Types 0 and 1, and any value other than 2 or 3, click through to s. A type-1
			// instance therefore reaches k on a change but s on a click.
			default: return PrivacySettingsFragment.s(this.fragment, preference);
		}
	}
}
