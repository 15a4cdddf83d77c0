package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;

/**
 * Type 0 reports a cancel result, and other values dismiss without reporting.
 * SyladexPopupListDialog uses 0 for the close button and 1 for the root layout.
 */
public final class PopupListClickListener implements View.OnClickListener {
    public final int type;

    public final SyladexPopupListDialog.Builder builder;

    public PopupListClickListener(SyladexPopupListDialog.Builder builder, int type) {
        this.type = type;
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SyladexPopupListDialog.Builder.handleCancelClick(this.builder, view);
                return;
            default:
                SyladexPopupListDialog.Builder.handleDismissClick(this.builder, view);
                return;
        }
    }
}
