/*
 * Dispatches values emitted for the synchronization screen to eleven static handlers on
 * SynchronizationSettingsFragment, the selector fixing both which handler runs and which type the
 * value is cast to. It puts visibility updates, action-state updates, user information and the
 * device list behind one Function1 type.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.domain.entities.UserInformation;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SynchronizationValueCallback implements Function1 {

    /**
     * VisibleState.Data goes with 0, 6, 7, 8 and the default; ExtendedActionState.Data with 4, 5
     * and 9; UserInformation with 1 and 2; and a List with 3.
     */
    public final int selector;
    public final SynchronizationSettingsFragment fragment;

    public SynchronizationValueCallback(SynchronizationSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object value) {
        switch (selector) {
            case 0: return SynchronizationSettingsFragment.onProgressVisibleState(fragment, (VisibleState.Data) value);
            case 1: return SynchronizationSettingsFragment.onUserInformationLoaded(fragment, (UserInformation) value);
            case 2: return SynchronizationSettingsFragment.onUserInformationChanged(fragment, (UserInformation) value);
            // The raw List cast does not check element types, so element types are only checked
            // inside the handler when it reads them.
            case 3: return SynchronizationSettingsFragment.onDevicesLoaded(fragment, (List) value);
            case 4: return SynchronizationSettingsFragment.onSynchronizationActionState(fragment, (ExtendedActionState.Data) value);
            case 5: return SynchronizationSettingsFragment.onSignInActionState(fragment, (ExtendedActionState.Data) value);
            case 6: return SynchronizationSettingsFragment.onSignInVisibleState(fragment, (VisibleState.Data) value);
            case 7: return SynchronizationSettingsFragment.onSignOutVisibleState(fragment, (VisibleState.Data) value);
            case 8: return SynchronizationSettingsFragment.onSyncVisibleState(fragment, (VisibleState.Data) value);
            case 9: return SynchronizationSettingsFragment.onSignOutActionState(fragment, (ExtendedActionState.Data) value);
            // Selectors 10 and above all reach the error visibility handler.
            default: return SynchronizationSettingsFragment.onErrorVisibleState(fragment, (VisibleState.Data) value);
        }
    }
}
