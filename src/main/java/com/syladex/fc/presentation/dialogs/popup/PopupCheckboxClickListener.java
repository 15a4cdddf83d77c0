/*
 * Sends clicks for two different builders through one listener class, choosing the handler by an
 * int tag fixed at construction. Both fields are typed Object and are cast only inside onClick, so
 * a wrong pairing compiles and fails only on the first click.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;

import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox;

/**
 * The casts depend on the type. Types 0 and 1 expect a SyladexPopupDialog.Builder with a
 * RoundedCheckbox. Other values expect a SyladexPopupListDialog.Builder with a ClickableStruct,
 * and SyladexPopupListDialog passes 2.
 */
public final class PopupCheckboxClickListener implements View.OnClickListener {
    /**
     * For types 0 and 1 this is the dialog's checkbox; for other types it is the ClickableStruct
     * whose view was clicked, so its id reaches the result.
     */
    public final Object argument;
    public final Object builder;
    public final int type;

    public PopupCheckboxClickListener(Object builder, Object argument, int type) {
        this.type = type;
        this.builder = builder;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 goes to the positive handler and 1 to the negative one.
        switch (this.type) {
            case 0:
                SyladexPopupDialog.Builder.onPositiveClick((SyladexPopupDialog.Builder) this.builder, (RoundedCheckbox) this.argument, view);
                return;
            case 1:
                SyladexPopupDialog.Builder.onNegativeClick((SyladexPopupDialog.Builder) this.builder, (RoundedCheckbox) this.argument, view);
                return;
            default:
                SyladexPopupListDialog.Builder.handleClickableClick((SyladexPopupListDialog.Builder) this.builder, (SyladexPopupListDialog.Builder.ClickableStruct) this.argument, view);
                return;
        }
    }
}
