/*
 * Adapts preference change and click events to static handlers on
 * SpacedRepetitionSettingsFragment, with the selector fixed at construction deciding which click
 * handler runs. One instance can be registered as both the change and the click listener.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

public final class SpacedRepetitionPreferenceListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public final int selector;
    public final SpacedRepetitionSettingsFragment fragment;

    public SpacedRepetitionPreferenceListener(SpacedRepetitionSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Value changes ignore the selector, so every instance forwards to the same handler, whose
        // boolean decides whether the preference keeps the new value.
        return SpacedRepetitionSettingsFragment.onPreferenceValueChanged(fragment, preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // There is no case 2, so selector 2, like any value other than 0, 1 or 3, falls through to
        // the session size handler.
        switch (selector) {
            case 0: return SpacedRepetitionSettingsFragment.onBoxActionPreferenceClick(fragment, preference);
            case 1: return SpacedRepetitionSettingsFragment.onRepeatOrderPreferenceClick(fragment, preference);
            case 3: return SpacedRepetitionSettingsFragment.onWordSelectionPreferenceClick(fragment, preference);
            default: return SpacedRepetitionSettingsFragment.onSessionSizePreferenceClick(fragment, preference);
        }
    }
}
