/*
 * Routes clicks from five views of NewPurchaseDialog to static handlers, each of which receives
 * the dialog and the clicked view. The final selector set at construction picks the handler.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import android.view.View;

public final class NewPurchaseDialogClickListener implements View.OnClickListener {
    public final int selector;
    public final NewPurchaseDialog dialog;

    public NewPurchaseDialogClickListener(NewPurchaseDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 0 to 3 are explicit; 4 and any other value run onBuyClick.
        switch (selector) {
            case 0:
                NewPurchaseDialog.onContinueClick(dialog, v);
                break;

            case 1:
                NewPurchaseDialog.onCancelClick(dialog, v);
                break;

            case 2:
                NewPurchaseDialog.onLearnMoreClick(dialog, v);
                break;

            case 3:
                NewPurchaseDialog.onRestoreClick(dialog, v);
                break;

            default:
                NewPurchaseDialog.onBuyClick(dialog, v);
                break;
        }
    }
}
