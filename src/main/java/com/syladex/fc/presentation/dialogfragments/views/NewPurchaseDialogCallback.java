/*
 * Collapses ten Function1 callbacks of NewPurchaseDialog into one class. The final selector, fixed
 * at construction, chooses a static handler, and invoke casts the argument to that handler's
 * parameter type, passes it with the dialog and returns what the handler returns. Three branches
 * take a Boolean, two take a popup DialogResult, and five take sales-offer, exit, action,
 * visibility or dialog-type data.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogfragments.view_models.NewPurchaseDialogViewModel;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation;

import kotlin.jvm.functions.Function1;

public final class NewPurchaseDialogCallback implements Function1 {
    public final int selector;
    public final NewPurchaseDialog dialog;

    public NewPurchaseDialogCallback(NewPurchaseDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object object) {
        Object ex;

        // Selectors 0 to 8 are matched explicitly; any other value reaches onCloseRequested.
        switch (selector) {
            case 0:
                ex = NewPurchaseDialog.onSalesOfferChanged(dialog, (SalesOfferInformation) object);
                break;

            case 1:
                // Cases 1 and 8 and the default all accept a Boolean, so a wrong selector among
                // them passes the cast and calls a different handler.
                ex = NewPurchaseDialog.onProgressVisibilityChanged(dialog, (Boolean) object);
                break;

            case 2:
                // The positive (2) and cancel (4) popup results share the DialogResult type; only
                // the selector keeps them apart.
                ex = NewPurchaseDialog.onPositiveResult(dialog, (SyladexPopupDialog.DialogResult) object);
                break;

            case 3:
                ex = NewPurchaseDialog.onExitInformation(dialog, (NewPurchaseDialogViewModel.ExitInformation) object);
                break;

            case 4:
                ex = NewPurchaseDialog.onCancelResult(dialog, (SyladexPopupDialog.DialogResult) object);
                break;

            case 5:
                // Takes ExtendedActionState.Data; a value of any other type throws
                // ClassCastException here.
                ex = NewPurchaseDialog.onPurchaseActed(dialog, (ExtendedActionState.Data) object);
                break;

            case 6:
                ex = NewPurchaseDialog.onVisibleStateChanged(dialog, (VisibleState.Data) object);
                break;

            case 7:
                ex = NewPurchaseDialog.onDialogTypeChanged(dialog, (NewPurchaseDialogViewModel.DialogType) object);
                break;

            case 8:
                ex = NewPurchaseDialog.onPurchaseButtonEnabled(dialog, (Boolean) object);
                break;

            default:
                ex = NewPurchaseDialog.onCloseRequested(dialog, (Boolean) object);
                break;
        }

        return ex;
    }
}
