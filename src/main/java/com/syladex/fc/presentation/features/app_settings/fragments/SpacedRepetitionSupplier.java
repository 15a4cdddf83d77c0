/*
 * Lazily builds objects for SpacedRepetitionSettingsFragment as a Kotlin no-argument function:
 * selector 0 yields the view model, any other value the dialogs. Nothing is cached here, so each
 * invoke calls the factory again.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

public final class SpacedRepetitionSupplier implements Function0 {

    public final int selector;
    public final SpacedRepetitionSettingsFragment fragment;

    public SpacedRepetitionSupplier(SpacedRepetitionSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        switch (selector) {
            case 0: return SpacedRepetitionSettingsFragment.createViewModel(fragment);
            default: return SpacedRepetitionSettingsFragment.createDialogs(fragment);
        }
    }
}
