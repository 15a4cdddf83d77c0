/*
 * Routes preference clicks on the synchronization screen to static handlers on
 * SynchronizationSettingsFragment: selector 0 sign-in, 1 sync, and any other value sign-out. The
 * handler's boolean is returned unchanged, telling the preference framework whether the click was
 * consumed.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

public final class SynchronizationPreferenceListener implements Preference.OnPreferenceClickListener {

    public final int selector;
    public final SynchronizationSettingsFragment fragment;

    public SynchronizationPreferenceListener(SynchronizationSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (selector) {
            case 0: return SynchronizationSettingsFragment.onSignInPreferenceClick(fragment, preference);
            case 1: return SynchronizationSettingsFragment.onSyncPreferenceClick(fragment, preference);
            default: return SynchronizationSettingsFragment.onSignOutPreferenceClick(fragment, preference);
        }
    }
}
