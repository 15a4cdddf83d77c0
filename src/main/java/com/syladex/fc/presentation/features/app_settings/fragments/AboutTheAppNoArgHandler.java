/*
 * Wraps two no-argument AboutTheAppSettingsFragment callbacks in one Kotlin Function0 class. The
 * type number fixed at construction picks the static method that invoke calls, and its result is
 * returned as is.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

/** Calls the AboutTheAppSettingsFragment handler selected by {@code type}. */
public final class AboutTheAppNoArgHandler implements Function0 {
	public final int type;
	public final AboutTheAppSettingsFragment fragment;

	public AboutTheAppNoArgHandler(AboutTheAppSettingsFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final Object invoke() {
		switch (this.type) {
			case 0: return AboutTheAppSettingsFragment.C(this.fragment);
			// Every type except 0 reaches this branch, negative numbers included.
			default: return AboutTheAppSettingsFragment.q(this.fragment);
		}
	}
}
