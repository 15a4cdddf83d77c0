/*
 * Lets one class act as both click and change listener for GameSettingsFragment preferences, using
 * a type number fixed at construction. The two callbacks read that number through different
 * switches, so the same number can lead to different handlers.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

/** Forwards preference clicks and changes to the GameSettingsFragment handler selected by {@code type}. */
public final class GameSettingsPreferenceHandler implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	public final int type;
	public final GameSettingsFragment fragment;

	public GameSettingsPreferenceHandler(GameSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		switch (this.type) {
			case 0: return GameSettingsFragment.w(this.fragment, preference);
			// Only type 0 has its own click handler; any other value, 1 included, calls u.
			default: return GameSettingsFragment.u(this.fragment, preference);
		}
	}
	
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		switch (this.type) {
			case 1: return GameSettingsFragment.q(this.fragment, preference, newValue);
			case 2: return GameSettingsFragment.C(this.fragment, preference, newValue);
			case 3: return GameSettingsFragment.n(this.fragment, preference, newValue);
			case 4: return GameSettingsFragment.o(this.fragment, preference, newValue);
			case 5: return GameSettingsFragment.y(this.fragment, preference, newValue);
			case 6: return GameSettingsFragment.E(this.fragment, preference, newValue);
			// Types 1 to 6 map to their own methods; type 0, type 7 and any other value call z. An
			// instance with type 0 therefore reaches w on a click but z on a change. The boolean
			// tells the framework whether to accept newValue.
			default: return GameSettingsFragment.z(this.fragment, preference, newValue);
		}
	}
}
