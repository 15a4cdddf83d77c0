package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;

/**
 * The target must match the type: 0 needs a reminder ViewHolder, 1 a
 * SyladexPopupEnumListDialog.Builder, and anything else a OneButtonDialog.Builder. A mismatch
 * throws ClassCastException on click.
 */
public final class DispatchingClickListener implements View.OnClickListener {
    public final int type;

    public final Object target;

    public DispatchingClickListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SyladexNotificationDialog.ReminderGroupAdapter.ViewHolder.handleCloseClick((SyladexNotificationDialog.ReminderGroupAdapter.ViewHolder) this.target, view);
                return;
            case 1:
                SyladexPopupEnumListDialog.Builder.onCancelClicked((SyladexPopupEnumListDialog.Builder) this.target, view);
                return;
            default:
                OneButtonDialog.Builder.dismissDialog((OneButtonDialog.Builder) this.target, view);
                return;
        }
    }
}
