/*
 * No-argument function bound to SynchronizationSettingsFragment whose selector picks one of six
 * static calls: three factories (view model, progress dialog, sign-in launcher) and three
 * confirmation handlers (sign-in, sign-out, sync). Each invoke runs the call again and returns its
 * result.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import kotlin.jvm.functions.Function0;

public final class SynchronizationSupplier implements Function0 {

    public final int selector;
    public final SynchronizationSettingsFragment fragment;

    public SynchronizationSupplier(SynchronizationSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // Any selector above 4, not only 5, runs the sync confirmation.
        switch (selector) {
            case 0: return SynchronizationSettingsFragment.createViewModel(fragment);
            case 1: return SynchronizationSettingsFragment.createProgressDialog(fragment);
            case 2: return SynchronizationSettingsFragment.createSignInLauncher(fragment);
            case 3: return SynchronizationSettingsFragment.onSignInConfirmed(fragment);
            case 4: return SynchronizationSettingsFragment.onSignOutConfirmed(fragment);
            default: return SynchronizationSettingsFragment.onSyncConfirmed(fragment);
        }
    }
}
