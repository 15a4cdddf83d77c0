/*
 * Bridges two callback interfaces to one SyladexNotificationDialog.Builder, so a single object can
 * be handed both to the reminder adapter and to the premium-feature dialog, with each event sent
 * to the builder's matching static handler.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.app.Dialog;

import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog;

public final class NotificationDialogListener implements SyladexNotificationDialog.ReminderGroupAdapter.Listener, UnlockPremiumFeatureDialog.OnClickListener {

    public final SyladexNotificationDialog.Builder builder;

    public NotificationDialogListener(SyladexNotificationDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onDeleteClicked(int i) {
        // The index i is forwarded exactly as received, with no range check here.
        SyladexNotificationDialog.Builder.handleReminderDelete(this.builder, i);
    }

    @Override
    public void onClick(Dialog dialog) {
        SyladexNotificationDialog.Builder.handleBuyClick(this.builder, dialog);
    }
}
