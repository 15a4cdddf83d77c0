/*
 * A Function1 that takes a String and returns the result of one of two AddNewLanguageDialog
 * formatting methods. Unlike the other callbacks, it also captures a TtsSupportInformation at
 * construction and passes it, with the dialog and the string, to the chosen method.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import com.syladex.fc.presentation.dialogfragments.view_models.AddNewLanguageViewModel;

import kotlin.jvm.functions.Function1;

public final class AddNewLanguageTtsCallback implements Function1 {
    public final int selector;
    public final AddNewLanguageDialog dialog;
    /**
     * Captured once per instance, so each callback formats with the information it was created
     * with, not with any later one.
     */
    public final AddNewLanguageViewModel.TtsSupportInformation ttsInformation;

    public AddNewLanguageTtsCallback(AddNewLanguageDialog dialog, AddNewLanguageViewModel.TtsSupportInformation information, int selector) {
        this.selector = selector;
        this.dialog = dialog;
        this.ttsInformation = information;
    }

    @Override
    public final Object invoke(Object value) {
        // Only 0 picks formatNoTtsPackage; any other selector picks formatTtsPackage. The argument
        // is cast to String, so null passes through and a non-String throws ClassCastException.
        switch (selector) {
            case 0:
                {
                    String url = (String) value;
                    return AddNewLanguageDialog.formatNoTtsPackage(dialog, ttsInformation, url);
                }

            default:
                {
                    String url = (String) value;
                    return AddNewLanguageDialog.formatTtsPackage(dialog, ttsInformation, url);
                }

        }
    }
}
