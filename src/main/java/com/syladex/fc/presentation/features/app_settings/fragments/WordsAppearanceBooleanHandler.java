/*
 * Forms one Kotlin Function1 class for three WordsAppearanceSettingsFragment callbacks that take a
 * boolean. The value is unboxed once, then the stored type number picks m, k or o and that
 * method's result is returned.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function1;

/** Forwards a boolean value to the WordsAppearanceSettingsFragment handler selected by {@code type}. */
public final class WordsAppearanceBooleanHandler implements Function1 {
	public final int type;
	public final WordsAppearanceSettingsFragment fragment;

	public WordsAppearanceBooleanHandler(WordsAppearanceSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final java.lang.Object invoke(final java.lang.Object value) {
		// Unboxing before the switch means a null value throws NullPointerException for every
		// type, and a non-Boolean throws ClassCastException.
		final boolean enabled = (java.lang.Boolean) value;
		switch (this.type) {
			case 0: return WordsAppearanceSettingsFragment.m(this.fragment, enabled);
			case 1: return WordsAppearanceSettingsFragment.k(this.fragment, enabled);
			default: return WordsAppearanceSettingsFragment.o(this.fragment, enabled);
		}
	}
}
