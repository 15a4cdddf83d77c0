/*
 * Forwards a view click to a static handler of the SyladexPopupDialog.Builder it was built with,
 * selected by an int tag that is set once in the constructor and never changed.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;

/**
 * Type 0 calls the close handler of SyladexPopupDialog.Builder, and every other value calls its
 * dismiss handler.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final int type;

    public final SyladexPopupDialog.Builder builder;

    public PopupClickListener(SyladexPopupDialog.Builder builder, int i) {
        this.type = i;
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        // Any value other than 0, including negatives, falls through to the dismiss handler.
        switch (this.type) {
            case 0:
                SyladexPopupDialog.Builder.onCloseClick(this.builder, view);
                return;
            default:
                SyladexPopupDialog.Builder.onDismissClick(this.builder, view);
                return;
        }
    }
}
