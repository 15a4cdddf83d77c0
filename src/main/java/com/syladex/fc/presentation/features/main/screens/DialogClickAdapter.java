/*
 * Routes a premium-feature dialog click to one of four MainActivity handlers, selected by a number
 * fixed at construction: 0 and 1 handle purchase and later on the auto-player background dialog,
 * and 2 and 3 handle purchase and later on the merging dialog.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.app.Dialog;

import com.syladex.fc.presentation.core.listeners.InfoDialogListener;
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog;

public final class DialogClickAdapter implements UnlockPremiumFeatureDialog.OnClickListener {

   public final int selector;
   public final InfoDialogListener listener;

   public DialogClickAdapter(InfoDialogListener listener, int selector) {
      this.selector = selector;
      this.listener = listener;
   }

   @Override
   public final void onClick(Dialog dialog) {
      switch(this.selector) {
         case 0:
            MainActivity.invokeAutoPlayerBackgroundDialogPurchase(this.listener, dialog);
            return;
         case 1:
            MainActivity.invokeAutoPlayerBackgroundDialogLater(this.listener, dialog);
            return;
         case 2:
            MainActivity.invokeMergingPremiumPurchase(this.listener, dialog);
            return;
         // Any selector above 2, or any negative one, reaches the merging later handler.
         default:
            MainActivity.invokeMergingPremiumLater(this.listener, dialog);
      }
   }
}
