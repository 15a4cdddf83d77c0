/*
 * No-argument Kotlin function that builds either the view model (selector 0) or the dialogs (any
 * other selector) for SpeechSettingsFragment, calling the static factory anew on every invoke.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

public final class SpeechSupplier implements Function0 {

    public final int selector;
    public final SpeechSettingsFragment fragment;

    public SpeechSupplier(SpeechSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0: return SpeechSettingsFragment.createViewModel(fragment);
            default: return SpeechSettingsFragment.createDialogs(fragment);
        }
    }
}
