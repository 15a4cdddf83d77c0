/*
 * Routes a click on one of the two buttons of OneButtonDialog.Builder to its cancel or OK handler,
 * passing along the RoundedCheckbox captured at construction together with the clicked view.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;

import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox;

public final class OneButtonCheckboxClickListener implements View.OnClickListener {
    public final RoundedCheckbox checkbox;
    public final int type;

    public final OneButtonDialog.Builder builder;

    public OneButtonCheckboxClickListener(OneButtonDialog.Builder builder, RoundedCheckbox roundedCheckbox, int i) {
        this.type = i;
        this.builder = builder;
        this.checkbox = roundedCheckbox;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 selects the cancel handler; every other value, not only 1, selects the OK
        // handler.
        switch (this.type) {
            case 0:
                OneButtonDialog.Builder.onCancelClick(this.builder, this.checkbox, view);
                return;
            default:
                OneButtonDialog.Builder.onOkClick(this.builder, this.checkbox, view);
                return;
        }
    }
}
