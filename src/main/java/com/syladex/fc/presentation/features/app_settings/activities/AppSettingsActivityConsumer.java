/*
 * Adapts three AppSettingsActivity companion handlers to the Kotlin one-argument function type, so
 * one class can act as the fragment-change, data-action or extended-action callback. The int fixed
 * at construction picks the handler, and invoke casts its untyped argument to that handler's type
 * before forwarding it, then always returns Unit.
 */
package com.syladex.fc.presentation.features.app_settings.activities;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.presentation.enums.FragmentType;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppSettingsActivityConsumer implements Function1 {

    // selects which activity callback this instance forwards to
    public final int variant;
    public final AppSettingsActivity activity;

    public AppSettingsActivityConsumer(AppSettingsActivity theActivity, int variant){
        this.variant = variant;
        this.activity = theActivity;
    }

    @Override
    public final Object invoke(Object object) {
        // Variant 0 expects a FragmentType and 1 an ActionState.Data; any other value, negatives
        // included, goes to the extended-action handler, and an argument of the wrong type throws
        // ClassCastException.
        switch (variant) {
            case 0:
                AppSettingsActivity.Companion.changeFragmentFor(activity, (FragmentType) object);
                return Unit.INSTANCE;
            case 1:
                AppSettingsActivity.Companion.handleDataAction(activity, (ActionState.Data) object);
                return Unit.INSTANCE;
            default:
                AppSettingsActivity.Companion.handleExtendedAction(activity, (ExtendedActionState.Data) object);
                return Unit.INSTANCE;
        }
    }
}
