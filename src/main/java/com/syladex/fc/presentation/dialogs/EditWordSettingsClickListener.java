/*
 * Forwards a view click to the edit-word-settings builder, sending kind 0 to its positive-click
 * handler.
 */
package com.syladex.fc.presentation.dialogs;

import android.view.View;

public final class EditWordSettingsClickListener implements View.OnClickListener {
    public final SyladexEditWordSettingsDialog.Builder builder;
    public final int kind;

    public EditWordSettingsClickListener(SyladexEditWordSettingsDialog.Builder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Any kind other than 0 counts as the negative button, so only 0 and 1 are meaningful
        // values.
        switch (this.kind) {
            case 0:
                SyladexEditWordSettingsDialog.Builder.handlePositiveClick(this.builder, view);
                return;
            default:
                SyladexEditWordSettingsDialog.Builder.handleNegativeClick(this.builder, view);
                return;
        }
    }
}
