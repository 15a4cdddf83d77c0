/*
 * Puts two no-argument LicensesSettingsFragment callbacks behind one Kotlin Function0 class.
 * invoke calls k when the stored type is 0 and j for any other value, returning the result as is.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

/** Calls the LicensesSettingsFragment handler selected by {@code type}. */
public final class LicensesNoArgHandler implements Function0 {
	public final int type;
	public final LicensesSettingsFragment fragment;

	public LicensesNoArgHandler(LicensesSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke() {
		switch (this.type) {
			case 0: return LicensesSettingsFragment.k(this.fragment);
			default: return LicensesSettingsFragment.j(this.fragment);
		}
	}
}
