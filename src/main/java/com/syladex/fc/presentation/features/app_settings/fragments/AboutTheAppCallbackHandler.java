/*
 * Lets one Kotlin Function1 class stand for nine AboutTheAppSettingsFragment callbacks. The
 * constructor fixes a fragment and a type number. invoke switches on that number, casts the value
 * to the class its branch expects, and returns whatever the chosen static method returns.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.presentation.features.app_settings.viewmodels.AboutTheAppSettingsViewModel;

import kotlin.jvm.functions.Function1;

import java.util.List;

/** Forwards an observed value to the AboutTheAppSettingsFragment handler selected by {@code type}. */
public final class AboutTheAppCallbackHandler implements Function1 {
	public final int type;
	public final AboutTheAppSettingsFragment fragment;

	public AboutTheAppCallbackHandler(AboutTheAppSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke(final Object value) {
		// A value whose class does not match the branch's cast throws ClassCastException before
		// the fragment is called. Null passes every cast here and reaches the method as null.
		switch (this.type) {
			case 0: return AboutTheAppSettingsFragment.t(this.fragment, (AboutTheAppSettingsViewModel.ToastType) value);
			case 1: return AboutTheAppSettingsFragment.r(this.fragment, (List) value);
			case 2: return AboutTheAppSettingsFragment.p(this.fragment, (List) value);
			case 3: return AboutTheAppSettingsFragment.y(this.fragment, (Boolean) value);
			case 4: return AboutTheAppSettingsFragment.n(this.fragment, (Boolean) value);
			case 5: return AboutTheAppSettingsFragment.k(this.fragment, (Boolean) value);
			case 6: return AboutTheAppSettingsFragment.A(this.fragment, (String) value);
			case 7: return AboutTheAppSettingsFragment.j(this.fragment, (String) value);
			// Any type other than 0 to 7, such as 8, 42 or -1, lands here and must come with a
			// HiddenSettings value.
			default: return AboutTheAppSettingsFragment.B(this.fragment, (AboutTheAppSettingsViewModel.HiddenSettings) value);
		}
	}
}
