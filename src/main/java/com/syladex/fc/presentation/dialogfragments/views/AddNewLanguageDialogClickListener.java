/*
 * One View.OnClickListener class serves six clickable views of AddNewLanguageDialog. The final
 * selector set in the constructor decides which static handler gets the dialog and the clicked
 * view.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import android.view.View;

public final class AddNewLanguageDialogClickListener implements View.OnClickListener {
    public final int selector;
    public final AddNewLanguageDialog dialog;

    public AddNewLanguageDialogClickListener(AddNewLanguageDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Selectors 0 to 4 are explicit; 5 and every other value go to the add-language handler.
        switch (selector) {
            case 0:
                AddNewLanguageDialog.onCloseClick(dialog, v);
                break;
            case 1:
                AddNewLanguageDialog.onNativeLanguageClick(dialog, v);
                break;
            case 2:
                AddNewLanguageDialog.onLearningLanguageClick(dialog, v);
                break;
            case 3:
                AddNewLanguageDialog.onWhyTtsClick(dialog, v);
                break;
            case 4:
                AddNewLanguageDialog.onWhyNoTtsClick(dialog, v);
                break;
            default:
                AddNewLanguageDialog.onAddLanguageClick(dialog, v);
                break;
        }
    }
}
