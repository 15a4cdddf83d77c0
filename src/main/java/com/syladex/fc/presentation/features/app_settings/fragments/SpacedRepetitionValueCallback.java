/*
 * One Kotlin one-argument callback type that dispatches a value to one of eight static handlers on
 * SpacedRepetitionSettingsFragment, with the selector fixing both the handler and the expected
 * argument type. The object returned is whatever that handler returns.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.domain.enums.RepeatBoxOrderType;
import com.syladex.fc.domain.enums.SimpleGameWordSelectionMode;
import com.syladex.fc.statistic.sqlite.impl.BoxAction;

import kotlin.jvm.functions.Function1;

public final class SpacedRepetitionValueCallback implements Function1 {

    /**
     * The selector must match the values the callback will receive: 0 and 3 take BoxAction, 1 and
     * 6 RepeatBoxOrderType, 2 and 4 SimpleGameWordSelectionMode, 5 Integer, and every other value
     * Boolean.
     */
    public final int selector;
    public final SpacedRepetitionSettingsFragment fragment;

    public SpacedRepetitionValueCallback(SpacedRepetitionSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object value) {
        // A mismatched value fails its cast with ClassCastException, and a null reaching case 5 or
        // the default throws NullPointerException on unboxing, while null passes through the other
        // casts.
        switch (selector) {
            case 0: return SpacedRepetitionSettingsFragment.onBoxActionChanged(fragment, (BoxAction) value);
            case 1: return SpacedRepetitionSettingsFragment.onRepeatBoxOrderChanged(fragment, (RepeatBoxOrderType) value);
            case 2: return SpacedRepetitionSettingsFragment.onWordSelectionModeChanged(fragment, (SimpleGameWordSelectionMode) value);
            case 3: return SpacedRepetitionSettingsFragment.showBoxActionDialog(fragment, (BoxAction) value);
            case 4: return SpacedRepetitionSettingsFragment.showWordSelectionModeDialog(fragment, (SimpleGameWordSelectionMode) value);
            case 5: return SpacedRepetitionSettingsFragment.onSessionSizeChanged(fragment, ((Integer) value).intValue());
            case 6: return SpacedRepetitionSettingsFragment.showRepeatBoxOrderDialog(fragment, (RepeatBoxOrderType) value);
            default: return SpacedRepetitionSettingsFragment.onOptionEnabledChanged(fragment, ((Boolean) value).booleanValue());
        }
    }
}
