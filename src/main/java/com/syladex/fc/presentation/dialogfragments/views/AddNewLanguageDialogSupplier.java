/*
 * Implements the no-argument Function0 for six static methods of AddNewLanguageDialog. invoke
 * calls the method that the final selector names and returns its result unchanged.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import kotlin.jvm.functions.Function0;

public final class AddNewLanguageDialogSupplier implements Function0 {
    public final int selector;
    public final AddNewLanguageDialog dialog;

    public AddNewLanguageDialogSupplier(AddNewLanguageDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // Holds the result of whichever static method ran; every path through the switch assigns
        // it, so the return below always has a value.
        Object ex;
        switch (selector) {
            case 0:
                ex = AddNewLanguageDialog.showProgress(dialog);
                break;
            case 1:
                ex = AddNewLanguageDialog.resolveViewModel(dialog);
                break;
            case 2:
                ex = AddNewLanguageDialog.onDoYouNeedAgreementLink(dialog);
                break;
            case 3:
                ex = AddNewLanguageDialog.dismissProgress(dialog);
                break;
            case 4:
                ex = AddNewLanguageDialog.onDefaultCategoriesAgreementLink(dialog);
                break;
            default:
                // Reached by selector 5 and by any value outside 0 to 4.
                ex = AddNewLanguageDialog.handleBackButton(dialog);
                break;
        }
        return ex;
    }
}
