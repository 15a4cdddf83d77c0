/*
 * Bundles thirty one-argument MainSettingsFragment callbacks into a single Kotlin Function1 class.
 * Each instance stores the fragment and a type number at construction. invoke uses that number to
 * pick a branch, cast the incoming value to the class the branch expects and pass fragment and
 * value to one static method, whose result is returned unchanged. Several branches accept the same
 * class, for example Boolean at 5, 6, 26 and 27 or PurchaseInformation at 2 and 21, so the type
 * number and not the value decides which method runs.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.domain.enums.BatteryOptimizationPermission;
import com.syladex.fc.domain.enums.PermissionState;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.app_settings.types.DatabaseIntegrityError;
import com.syladex.fc.presentation.features.app_settings.types.SystemHealthInformation;
import com.syladex.fc.presentation.features.app_settings.viewmodels.MainSettingsViewModel;
import com.syladex.fc.services.billing.auxiliary.PurchaseInformation;

import com.syladex.core.languages.LanguageType;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Set;

/** Forwards an observed value to the MainSettingsFragment handler selected by {@code type}. */
public final class MainSettingsValueHandler implements Function1 {
	/**
	 * Fixed for the life of the instance and read only inside invoke.
	 */
	public final int type;
	public final MainSettingsFragment fragment;

	public MainSettingsValueHandler(MainSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke(final Object value) {
		// A value of the wrong class throws ClassCastException at its cast before the fragment
		// sees it, while null passes any of these casts. Set and List are cast raw, so their
		// element types are not checked here.
		switch (this.type) {
			case 0: return MainSettingsFragment.N(this.fragment, (SystemHealthInformation) value);
			case 1: return MainSettingsFragment.k0(this.fragment, (Set) value);
			case 2: return MainSettingsFragment.x(this.fragment, (PurchaseInformation) value);
			case 3: return MainSettingsFragment.c0(this.fragment, (VisibleState.Data) value);
			case 4: return MainSettingsFragment.I(this.fragment, (ExtendedActionState.Data) value);
			case 5: return MainSettingsFragment.m(this.fragment, (Boolean) value);
			case 6: return MainSettingsFragment.a0(this.fragment, (Boolean) value);
			case 7: return MainSettingsFragment.l0(this.fragment, (MainSettingsViewModel.ToastType) value);
			case 8: return MainSettingsFragment.M(this.fragment, (DatabaseIntegrityError) value);
			case 9: return MainSettingsFragment.t0(this.fragment, (List) value);
			case 10: return MainSettingsFragment.D(this.fragment, (MainSettingsViewModel.UILanguage) value);
			case 11: return MainSettingsFragment.F(this.fragment, (PermissionState) value);
			case 12: return MainSettingsFragment.W(this.fragment, (BatteryOptimizationPermission) value);
			case 13: return MainSettingsFragment.j0(this.fragment, (MainSettingsViewModel.UILanguageInformation) value);
			case 14: return MainSettingsFragment.x0(this.fragment, (MainSettingsViewModel.WordAppearanceInformation) value);
			case 15: return MainSettingsFragment.y0(this.fragment, (MainSettingsViewModel.GameInformation) value);
			case 16: return MainSettingsFragment.g0(this.fragment, (MainSettingsViewModel.BackupInformation) value);
			case 17: return MainSettingsFragment.e0(this.fragment, (LanguageType) value);
			case 18: return MainSettingsFragment.u(this.fragment, (MainSettingsViewModel.SynchronizationInformation) value);
			case 19: return MainSettingsFragment.b0(this.fragment, (MainSettingsViewModel.PronunciationInformation) value);
			case 20: return MainSettingsFragment.Z(this.fragment, (MainSettingsViewModel.SpacedRepetitionInformation) value);
			case 21: return MainSettingsFragment.w(this.fragment, (PurchaseInformation) value);
			case 22: return MainSettingsFragment.d0(this.fragment, (ActionState.Data) value);
			// Types 1 and 23 both take a Set, yet they call different methods, k0 and h0.
			case 23: return MainSettingsFragment.h0(this.fragment, (Set) value);
			case 24: return MainSettingsFragment.o(this.fragment, (MainSettingsViewModel.DeepLKeyInformation) value);
			case 25: return MainSettingsFragment.p(this.fragment, (MainSettingsViewModel.YandexKeyInformation) value);
			case 26: return MainSettingsFragment.U(this.fragment, (Boolean) value);
			case 27: return MainSettingsFragment.r(this.fragment, (Boolean) value);
			case 28: return MainSettingsFragment.j(this.fragment, (SyladexPopupDialog.DialogResult) value);
			// Type 28 and this default both take a DialogResult. Type 29 and every unlisted
			// number, including negatives, reach l.
			default: return MainSettingsFragment.l(this.fragment, (SyladexPopupDialog.DialogResult) value);
		}
	}
}
