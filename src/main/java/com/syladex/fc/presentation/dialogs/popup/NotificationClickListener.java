package com.syladex.fc.presentation.dialogs.popup;

import android.view.View;

/**
 * Serves both buttons of SyladexNotificationDialog.Builder. Type 0 routes to the OK handler, and
 * any other value routes to the add handler.
 */
public final class NotificationClickListener implements View.OnClickListener {
    public final int type;

    public final SyladexNotificationDialog.Builder builder;

    public NotificationClickListener(SyladexNotificationDialog.Builder builder, int i) {
        this.type = i;
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SyladexNotificationDialog.Builder.handleOkClick(this.builder, view);
                return;
            default:
                SyladexNotificationDialog.Builder.handleAddClick(this.builder, view);
                return;
        }
    }
}
