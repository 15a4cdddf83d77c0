/*
 * Packs eight no-argument BackupSettingsFragment callbacks into one Kotlin Function0 class. The
 * constructor stores the fragment and a type number, and invoke calls the static method that
 * number picks, returning its result untouched.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

/** Calls the BackupSettingsFragment handler selected by {@code type}. */
public final class BackupNoArgHandler implements Function0 {
	public final int type;
	public final BackupSettingsFragment fragment;

	public BackupNoArgHandler(BackupSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final java.lang.Object invoke() {
		switch (this.type) {
			case 0: return BackupSettingsFragment.B(this.fragment);
			case 1: return BackupSettingsFragment.x(this.fragment);
			case 2: return BackupSettingsFragment.H(this.fragment);
			case 3: return BackupSettingsFragment.z(this.fragment);
			case 4: return BackupSettingsFragment.n(this.fragment);
			case 5: return BackupSettingsFragment.E(this.fragment);
			case 6: return BackupSettingsFragment.o(this.fragment);
			// Type 7 and any value outside 0 to 6 call this one, negative numbers included.
			default: return BackupSettingsFragment.G(this.fragment);
		}
	}
}
