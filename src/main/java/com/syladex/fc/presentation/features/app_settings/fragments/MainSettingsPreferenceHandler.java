/*
 * Lets one class serve MainSettingsFragment as both a preference click listener and a notification
 * dialog result listener. The constructor stores the fragment and a type number, and clicks are
 * routed by that number to one of twenty static methods. The boolean those methods return goes
 * back to the preference framework, where true marks the click as handled. Notification results
 * ignore the number altogether.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

import com.syladex.fc.presentation.dialogs.popup.SyladexNotificationDialog;

/** Forwards preference clicks and notification results to the MainSettingsFragment handler selected by {@code type}. */
public final class MainSettingsPreferenceHandler implements Preference.OnPreferenceClickListener, SyladexNotificationDialog.OnResultListener {
	public final int type;
	public final MainSettingsFragment fragment;

	public MainSettingsPreferenceHandler(MainSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// Types 0 to 18 each have their own method; 19 and any other value, negative ones
		// included, fall to y.
		switch (this.type) {
			case 0: return MainSettingsFragment.X(this.fragment, preference);
			case 1: return MainSettingsFragment.O(this.fragment, preference);
			case 2: return MainSettingsFragment.B(this.fragment, preference);
			case 3: return MainSettingsFragment.q(this.fragment, preference);
			case 4: return MainSettingsFragment.s(this.fragment, preference);
			case 5: return MainSettingsFragment.P(this.fragment, preference);
			case 6: return MainSettingsFragment.H(this.fragment, preference);
			case 7: return MainSettingsFragment.L(this.fragment, preference);
			case 8: return MainSettingsFragment.G(this.fragment, preference);
			case 9: return MainSettingsFragment.t(this.fragment, preference);
			case 10: return MainSettingsFragment.r0(this.fragment, preference);
			case 11: return MainSettingsFragment.i0(this.fragment, preference);
			case 12: return MainSettingsFragment.p0(this.fragment, preference);
			case 13: return MainSettingsFragment.z(this.fragment, preference);
			case 14: return MainSettingsFragment.k(this.fragment, preference);
			case 15: return MainSettingsFragment.o0(this.fragment, preference);
			case 16: return MainSettingsFragment.K(this.fragment, preference);
			case 17: return MainSettingsFragment.n0(this.fragment, preference);
			case 18: return MainSettingsFragment.n(this.fragment, preference);
			default: return MainSettingsFragment.y(this.fragment, preference);
		}
	}
	
	/**
	 * Every instance, whatever its type, sends the result to f0, so instances that differ only in
	 * type behave the same here.
	 */
	@Override
	public final void onResultClick(final SyladexNotificationDialog.Result result) {
		MainSettingsFragment.f0(this.fragment, result);
	}
}
