/*
 * Funnels five one-argument MainSettingsFragment callbacks that take dialog-related values through
 * one Kotlin Function1 class. invoke casts the value to the class its type's branch names and
 * returns the static method's result.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import android.app.Dialog;

import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

import kotlin.jvm.functions.Function1;

/** Forwards a dialog value to the MainSettingsFragment handler selected by {@code type}. */
public final class MainSettingsDialogResultHandler implements Function1 {
	public final int type;
	public final MainSettingsFragment fragment;

	public MainSettingsDialogResultHandler(MainSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke(final Object value) {
		// Types 0, 1 and the default all take a SyladexPopupDialog.DialogResult, so the type
		// number alone chooses between s0, Y and J. Any number other than 0 to 3 reaches J.
		switch (this.type) {
			case 0: return MainSettingsFragment.s0(this.fragment, (SyladexPopupDialog.DialogResult) value);
			case 1: return MainSettingsFragment.Y(this.fragment, (SyladexPopupDialog.DialogResult) value);
			case 2: return MainSettingsFragment.v0(this.fragment, (Dialog) value);
			case 3: return MainSettingsFragment.w0(this.fragment, (ProgressDialogInfo) value);
			default: return MainSettingsFragment.J(this.fragment, (SyladexPopupDialog.DialogResult) value);
		}
	}
}
