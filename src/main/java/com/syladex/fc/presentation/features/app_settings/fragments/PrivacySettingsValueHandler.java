/*
 * Forms one Kotlin Function1 class for four PrivacySettingsFragment callbacks. The value is
 * unboxed once, and then the type number fixed at construction selects the static method to call.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function1;

/** Forwards a boolean value to the PrivacySettingsFragment handler selected by {@code type}. */
public final class PrivacySettingsValueHandler implements Function1 {
	public final int type;
	public final PrivacySettingsFragment fragment;

	public PrivacySettingsValueHandler(PrivacySettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke(final Object value) {
		// Unboxing happens before the switch, so a null value throws NullPointerException whatever
		// the type, and a non-Boolean throws ClassCastException.
		final boolean enabled = (Boolean) value;
		switch (this.type) {
			case 0: return PrivacySettingsFragment.r(this.fragment, enabled);
			case 1: return PrivacySettingsFragment.n(this.fragment, enabled);
			case 2: return PrivacySettingsFragment.m(this.fragment, enabled);
			// Type 3 and any number outside 0 to 2 call j.
			default: return PrivacySettingsFragment.j(this.fragment, enabled);
		}
	}
}
