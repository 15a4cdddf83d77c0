/*
 * Gathers eleven one-argument GameSettingsFragment callbacks in a single Kotlin Function1 class.
 * The constructor stores the fragment and a type number, and invoke casts the value to the class
 * that number's branch expects, passes both to one static method and returns its result.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.domain.enums.KeyboardType;
import com.syladex.fc.presentation.features.app_settings.viewmodels.GameSettingsViewModel;

import kotlin.jvm.functions.Function1;

/** Forwards an observed value to the GameSettingsFragment handler selected by {@code type}. */
public final class GameSettingsValueHandler implements Function1 {
	public final int type;
	public final GameSettingsFragment fragment;

	public GameSettingsValueHandler(GameSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke(final Object value) {
		// Boolean values serve types 3 to 9, so only the type number tells them apart. A value of
		// another class throws ClassCastException at the cast.
		switch (this.type) {
			case 0: return GameSettingsFragment.r(this.fragment, (Integer) value);
			case 1: return GameSettingsFragment.F(this.fragment, (GameSettingsViewModel.KeyboardTypeInformation) value);
			case 2: return GameSettingsFragment.s(this.fragment, (GameSettingsViewModel.WindowSizeInformation) value);
			case 3: return GameSettingsFragment.t(this.fragment, (Boolean) value);
			case 4: return GameSettingsFragment.B(this.fragment, (Boolean) value);
			case 5: return GameSettingsFragment.j(this.fragment, (Boolean) value);
			case 6: return GameSettingsFragment.v(this.fragment, (Boolean) value);
			case 7: return GameSettingsFragment.x(this.fragment, (Boolean) value);
			case 8: return GameSettingsFragment.p(this.fragment, (Boolean) value);
			case 9: return GameSettingsFragment.m(this.fragment, (Boolean) value);
			// Type 10 and all unlisted numbers arrive here with a KeyboardType.
			default: return GameSettingsFragment.D(this.fragment, (KeyboardType) value);
		}
	}
}
