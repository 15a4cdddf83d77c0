/*
 * Holds ten no-argument MainSettingsFragment callbacks in one Kotlin Function0 class. The fragment
 * and type number are fixed by the constructor, and invoke calls the static method that number
 * selects and returns its result unchanged.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

/** Calls the MainSettingsFragment handler selected by {@code type}. */
public final class MainSettingsNoArgHandler implements Function0 {
	public final int type;
	public final MainSettingsFragment fragment;

	public MainSettingsNoArgHandler(MainSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke() {
		switch (this.type) {
			case 0: return MainSettingsFragment.A(this.fragment);
			case 1: return MainSettingsFragment.E(this.fragment);
			case 2: return MainSettingsFragment.v(this.fragment);
			case 3: return MainSettingsFragment.z0(this.fragment);
			case 4: return MainSettingsFragment.C(this.fragment);
			case 5: return MainSettingsFragment.u0(this.fragment);
			case 6: return MainSettingsFragment.R(this.fragment);
			case 7: return MainSettingsFragment.V(this.fragment);
			case 8: return MainSettingsFragment.q0(this.fragment);
			// Type 9 and any number outside 0 to 8, negative ones included, call T.
			default: return MainSettingsFragment.T(this.fragment);
		}
	}
}
