/*
 * Connects a TypeItView to three callback interfaces at once: say button, edit button and popup
 * dialog result. pressed(Object) calls onSaySpeakClick with the sender, and pressed() calls
 * fireEditCard. Only onClick reads the index, which picks the handler for the dialog result.
 */
package com.syladex.fc.presentation.features.games.learn.view;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonPressed;
import com.syladex.fc.presentation.features.games.learn.interfaces.IButtonSayPressed;

public final class TypeItViewDialogListener implements IButtonSayPressed, SyladexPopupDialog.OnDialogClickListener, IButtonPressed {
    public final int index;
    public final TypeItView view;

    public TypeItViewDialogListener(TypeItView typeItView, int i) {
        this.index = i;
        this.view = typeItView;
    }

    @Override
    public void pressed(Object obj) {
        TypeItView.onSaySpeakClick(this.view, obj);
    }

    @Override
    public void onClick(SyladexPopupDialog.DialogResult dialogResult) {
        int i = this.index;
        // Index 1 sends the result to onRightButtonCancelResult, and every other index sends it to
        // onRightButtonDialogResult.
        if (i == 1) {
            TypeItView.onRightButtonCancelResult(this.view, dialogResult);
        } else {
            TypeItView.onRightButtonDialogResult(this.view, dialogResult);
        }
    }

    @Override
    public void pressed() {
        TypeItView.fireEditCard(this.view);
    }
}
