/*
 * Forwards values to five static handlers on MainSettingsViewModel, with the selector set at
 * construction choosing both the handler and the cast applied to the argument.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels;

import kotlin.jvm.functions.Function1;

import com.syladex.fc.presentation.enums.FragmentType;
import com.syladex.fc.presentation.mediators.LanguageSelectionInfo;

import com.syladex.core.languages.LanguageType;

public final class MainSettingsValueCallback implements Function1 {

    /**
     * 0 takes LanguageType, 1 and 2 a String (app language and theme), 3 FragmentType, and any
     * other value a LanguageSelectionInfo.
     */
    public final int selector;
    public final MainSettingsViewModel model;

    public MainSettingsValueCallback(MainSettingsViewModel model, int selector) {
        this.selector = selector;
        this.model = model;
    }

    @Override
    public Object invoke(Object value) {
        // A value of another type throws ClassCastException here before any view model code runs.
        switch (selector) {
            case 0: return MainSettingsViewModel.onLanguageChanged(model, (LanguageType) value);
            case 1: return MainSettingsViewModel.onAppLanguageChanged(model, (String) value);
            case 2: return MainSettingsViewModel.onThemeChanged(model, (String) value);
            case 3: return MainSettingsViewModel.onFragmentSelected(model, (FragmentType) value);
            default: return MainSettingsViewModel.onLanguageSelected(model, (LanguageSelectionInfo) value);
        }
    }
}
