/*
 * Forwards preference clicks on the speech settings screen to one of four static handlers on
 * SpeechSettingsFragment, picked by the selector given at construction; the handler's boolean is
 * returned as the click-handled flag.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import androidx.preference.Preference;

public final class SpeechPreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final int selector;
    public final SpeechSettingsFragment fragment;

    public SpeechPreferenceClickListener(SpeechSettingsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Selector 0 is the TTS engine, 1 voice data and 2 TTS settings; any other value reaches
        // the test speech handler.
        switch (selector) {
            case 0: return SpeechSettingsFragment.onTtsEnginePreferenceClick(fragment, preference);
            case 1: return SpeechSettingsFragment.onVoiceDataPreferenceClick(fragment, preference);
            case 2: return SpeechSettingsFragment.onTtsSettingsPreferenceClick(fragment, preference);
            default: return SpeechSettingsFragment.onTestSpeechPreferenceClick(fragment, preference);
        }
    }
}
