/*
 * Gives BackupSettingsFragment one Kotlin Function1 class for fifteen callbacks. The constructor
 * stores the fragment and a type number, and invoke casts the value to the class its branch names
 * and hands both to one static method, returning that method's result. Several branches share a
 * value class, for example Boolean at 0, 1 and 3, so the type number, not the value, decides the
 * target.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.app_settings.viewmodels.BackupSettingsViewModel;

import app.util2.ErrorDetails;
import app.util2.Result;
import kotlin.jvm.functions.Function1;

/** Forwards an observed value to the BackupSettingsFragment handler selected by {@code type}. */
public final class BackupValueHandler implements Function1 {
	public final int type;
	public final BackupSettingsFragment fragment;

	public BackupValueHandler(BackupSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke(final Object value) {
		// A value of the wrong class fails its cast with ClassCastException before the fragment is
		// called. Result is cast raw, so its contents are not checked here.
		switch (this.type) {
			case 0: return BackupSettingsFragment.v(this.fragment, (Boolean) value);
			case 1: return BackupSettingsFragment.l(this.fragment, (Boolean) value);
			case 2: return BackupSettingsFragment.k(this.fragment, (VisibleState.Data) value);
			case 3: return BackupSettingsFragment.m(this.fragment, (Boolean) value);
			case 4: return BackupSettingsFragment.j(this.fragment, (ExtendedVisibleState.Data) value);
			case 5: return BackupSettingsFragment.J(this.fragment, (ExtendedVisibleState.Data) value);
			case 6: return BackupSettingsFragment.C(this.fragment, (VisibleState.Data) value);
			case 7: return BackupSettingsFragment.A(this.fragment, (ExtendedVisibleState.Data) value);
			case 8: return BackupSettingsFragment.D(this.fragment, (SyladexPopupDialog.DialogResult) value);
			case 9: return BackupSettingsFragment.q(this.fragment, (String) value);
			case 10: return BackupSettingsFragment.w(this.fragment, (Result) value);
			case 11: return BackupSettingsFragment.t(this.fragment, (ErrorDetails) value);
			case 12: return BackupSettingsFragment.I(this.fragment, (SyladexPopupDialog.DialogResult) value);
			case 13: return BackupSettingsFragment.s(this.fragment, (BackupSettingsViewModel.BackupInformation) value);
			// Type 14 and every unlisted number end here with a VisibleState.Data.
			default: return BackupSettingsFragment.u(this.fragment, (VisibleState.Data) value);
		}
	}
}
