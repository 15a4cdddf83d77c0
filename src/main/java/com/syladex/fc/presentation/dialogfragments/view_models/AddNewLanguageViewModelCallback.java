/*
 * Adapts three static handlers of AddNewLanguageViewModel to the Kotlin Function1 interface, so
 * the model needs no separate callback class for each handler. invoke casts its argument to the
 * type the selected handler takes and returns that handler's result.
 */
package com.syladex.fc.presentation.dialogfragments.view_models;

import kotlin.jvm.functions.Function1;

import com.syladex.fc.presentation.mediators.LanguageSelectionInfo;
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType;

import com.syladex.core.languages.LanguageType;

public final class AddNewLanguageViewModelCallback implements Function1 {
    public final int selector;
    /**
     * The view model passed to every handler this instance calls.
     */
    public final AddNewLanguageViewModel model;

    public AddNewLanguageViewModelCallback(AddNewLanguageViewModel model, int selector) {
        this.selector = selector;
        this.model = model;
    }

    @Override
    public final Object invoke(Object value) {
        // 0 expects a LanguageType and 1 a LanguageSelectionInfo; any other selector expects a
        // PurchaseDurationType. A mismatched argument throws ClassCastException.
        switch (selector) {
            case 0:
                return AddNewLanguageViewModel.handleLanguageCode(model, (LanguageType) value);

            case 1:
                return AddNewLanguageViewModel.handleLanguageSelection(model, (LanguageSelectionInfo) value);

            default:
                return AddNewLanguageViewModel.handlePurchaseDuration(model, (PurchaseDurationType) value);
        }
    }
}
