/*
 * Adapts two AppSettingsActivity provider methods to the Kotlin no-argument function type, asking
 * the chosen provider again on every invoke rather than storing its result.
 */
package com.syladex.fc.presentation.features.app_settings.activities;

import kotlin.jvm.functions.Function0;

public final class AppSettingsActivityFunction implements Function0 {

    // selects which activity callback this instance forwards to
    public final int variant;
    public final AppSettingsActivity activity;

    public AppSettingsActivityFunction(AppSettingsActivity theActivity, int variant){
        this.variant = variant;
        this.activity = theActivity;
    }

    @Override
    public final Object invoke() {
        // Only 0 yields the view model factory; any other value, negatives included, yields the
        // view binding.
        switch (variant) {
            case 0:
                return AppSettingsActivity.provideViewModelFactory(activity);
            default:
                return AppSettingsActivity.provideViewBinding(activity);
        }
    }
}
