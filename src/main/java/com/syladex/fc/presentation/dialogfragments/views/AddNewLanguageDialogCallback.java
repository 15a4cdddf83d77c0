/*
 * Packs eleven Function1 callbacks of AddNewLanguageDialog into one class. Each instance holds the
 * dialog and a final selector, and invoke casts its argument to the type that the chosen static
 * handler takes before forwarding both. Seven branches take a SyladexPopupDialog.DialogResult; the
 * others take a Dialog, view-model ShowDialogData or VisibleState.Data.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import android.app.Dialog;

import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogfragments.view_models.AddNewLanguageViewModel;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

import kotlin.jvm.functions.Function1;

public final class AddNewLanguageDialogCallback implements Function1 {
    /**
     * 0 to 9 map to explicit cases; any other integer selects the user-category-creation cancel
     * handler.
     */
    public final int selector;
    public final AddNewLanguageDialog dialog;

    public AddNewLanguageDialogCallback(AddNewLanguageDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object value) {
        switch (selector) {
            case 0:
                // This branch receives the Dialog object itself rather than a popup result, unlike
                // the DialogResult branches.
                return AddNewLanguageDialog.onLanguagesLimitExploreClick(dialog, (Dialog) value);

            case 1:
                // Cases 1 to 3 and 7 to 9 all cast to DialogResult, so a wrong selector among them
                // never throws; only the selector number keeps the ok and cancel handlers apart.
                return AddNewLanguageDialog.onOptInRewardResult(dialog, (SyladexPopupDialog.DialogResult) value);

            case 2:
                return AddNewLanguageDialog.onDoYouNeedDefaultCategoriesOk(dialog, (SyladexPopupDialog.DialogResult) value);

            case 3:
                return AddNewLanguageDialog.onDoYouNeedDefaultCategoriesCancel(dialog, (SyladexPopupDialog.DialogResult) value);

            case 4:
                // Cases 4 and 5 share the ShowDialogData payload type but call different handlers,
                // so swapping their selectors passes the cast without any error.
                return AddNewLanguageDialog.onShowDefaultCategoriesData(dialog, (AddNewLanguageViewModel.ShowDialogData) value);

            case 5:
                return AddNewLanguageDialog.onShowCategoriesDialogData(dialog, (AddNewLanguageViewModel.ShowDialogData) value);

            case 6:
                // The only branch here that takes VisibleState.Data.
                return AddNewLanguageDialog.onVisibleStateChanged(dialog, (VisibleState.Data) value);

            case 7:
                return AddNewLanguageDialog.onDownloadDefaultCategoriesOk(dialog, (SyladexPopupDialog.DialogResult) value);

            case 8:
                return AddNewLanguageDialog.onDownloadDefaultCategoriesCancel(dialog, (SyladexPopupDialog.DialogResult) value);

            case 9:
                return AddNewLanguageDialog.onUserCategoryCreationOk(dialog, (SyladexPopupDialog.DialogResult) value);

            default:
                return AddNewLanguageDialog.onUserCategoryCreationCancel(dialog, (SyladexPopupDialog.DialogResult) value);

        }
    }
}
