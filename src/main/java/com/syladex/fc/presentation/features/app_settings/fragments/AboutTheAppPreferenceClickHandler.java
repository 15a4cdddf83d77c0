/*
 * Lets one androidx click listener class serve eight AboutTheAppSettingsFragment handlers. Each
 * instance carries the fragment and a type number, and onPreferenceClick passes the clicked
 * preference to the static method that number selects.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

/** Forwards a preference click to the AboutTheAppSettingsFragment handler selected by {@code type}. */
public final class AboutTheAppPreferenceClickHandler implements Preference.OnPreferenceClickListener {
	public final int type;
	public final AboutTheAppSettingsFragment fragment;

	public AboutTheAppPreferenceClickHandler(AboutTheAppSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// The boolean goes straight back to the preference framework, where true marks the click
		// as handled.
		switch (this.type) {
			case 0: return AboutTheAppSettingsFragment.u(this.fragment, preference);
			case 1: return AboutTheAppSettingsFragment.m(this.fragment, preference);
			case 2: return AboutTheAppSettingsFragment.z(this.fragment, preference);
			case 3: return AboutTheAppSettingsFragment.o(this.fragment, preference);
			case 4: return AboutTheAppSettingsFragment.x(this.fragment, preference);
			case 5: return AboutTheAppSettingsFragment.l(this.fragment, preference);
			case 6: return AboutTheAppSettingsFragment.w(this.fragment, preference);
			// Types 7 and above, and negative ones, all come here.
			default: return AboutTheAppSettingsFragment.s(this.fragment, preference);
		}
	}
}
