/*
 * Implements both androidx preference listener interfaces over BackupSettingsFragment, so one
 * instance can be registered for clicks or for changes. The type number chosen at construction
 * only matters for clicks.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

/** Forwards preference clicks and changes to the BackupSettingsFragment handler selected by {@code type}. */
public final class BackupPreferenceHandler implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	public final int type;
	public final BackupSettingsFragment fragment;

	public BackupPreferenceHandler(BackupSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// The switch has only a default, so every instance, whatever its type, sends changes to p.
		// Returning true lets the framework update the preference with newValue; false rejects it.
		switch (this.type) {
			default: return BackupSettingsFragment.p(this.fragment, preference, newValue);
		}
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		switch (this.type) {
			case 0: return BackupSettingsFragment.F(this.fragment, preference);
			case 1: return BackupSettingsFragment.r(this.fragment, preference);
			// Types 0 and 1 have their own click handlers; 2 and every other value use this
			// branch.
			default: return BackupSettingsFragment.y(this.fragment, preference);
		}
	}
}
