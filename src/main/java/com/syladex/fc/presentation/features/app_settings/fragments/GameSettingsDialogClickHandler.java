/*
 * Connects a popup list dialog's click callback to GameSettingsFragment, carrying a StringAdapter
 * captured at construction along with the fragment. onClick passes the fragment, the adapter and
 * the dialog result to the static method that the type number picks.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog;
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter;

/** Forwards a list dialog result, with its adapter, to the GameSettingsFragment handler selected by {@code type}. */
public final class GameSettingsDialogClickHandler implements SyladexPopupListDialog.OnDialogClickListener {
	public final int type;
	public final GameSettingsFragment fragment;
	/**
	 * Handed unchanged to the fragment on every click, so both branches see the adapter the
	 * handler was built with.
	 */
	public final StringAdapter adapter;

	public GameSettingsDialogClickHandler(GameSettingsFragment fragment, StringAdapter adapter, int type) {
		this.type = type;
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public final void onClick(final SyladexPopupListDialog.DialogResult result) {
		// Nothing is returned, so any outcome of k or A stays inside the fragment.
		switch (this.type) {
			case 0: GameSettingsFragment.k(this.fragment, this.adapter, result); return;
			default: GameSettingsFragment.A(this.fragment, this.adapter, result); return;
		}
	}
}
