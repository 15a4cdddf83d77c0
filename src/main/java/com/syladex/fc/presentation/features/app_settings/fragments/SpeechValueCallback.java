/*
 * Dispatches values observed by SpeechSettingsFragment to six static handlers, with the selector
 * deciding both the handler and how the argument is cast.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpeechSettingsViewModel;

import kotlin.jvm.functions.Function1;
import tts.data.TtsEngineInfo;

public final class SpeechValueCallback implements Function1 {

    /**
     * 0 and 2 expect TtsPackageInformation, 1 TtsEngineInfo, 4 ToastType, and 3 and the default
     * VisibleState.Data; those last two differ only in handler, progress versus engines
     * visibility.
     */
    public final int selector;
    public final SpeechSettingsFragment fragment;

    public SpeechValueCallback(SpeechSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        // A value of the wrong type throws ClassCastException at the cast, and no other checking
        // happens here.
        switch (selector) {
            case 0: return SpeechSettingsFragment.onTtsPackageInstalled(fragment, (SpeechSettingsViewModel.TtsPackageInformation) value);
            case 1: return SpeechSettingsFragment.onTtsEngineChanged(fragment, (TtsEngineInfo) value);
            case 2: return SpeechSettingsFragment.onTtsPackageSelected(fragment, (SpeechSettingsViewModel.TtsPackageInformation) value);
            case 3: return SpeechSettingsFragment.onProgressVisibleState(fragment, (VisibleState.Data) value);
            case 4: return SpeechSettingsFragment.showToast(fragment, (SpeechSettingsViewModel.ToastType) value);
            default: return SpeechSettingsFragment.onEnginesVisibleState(fragment, (VisibleState.Data) value);
        }
    }
}
