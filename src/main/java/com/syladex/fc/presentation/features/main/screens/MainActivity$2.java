/*
 * Builds the error dialog shown when a data transfer operation fails, picking a localized message
 * and a view model callback by transfer type. Each type maps to its own view model handler, which
 * learns whether the positive button was pressed. The message starts as a generic fatal-error
 * caption and is replaced in every listed case.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.app.Activity;
import android.app.Dialog;

import com.syladex.fc.R;
import com.syladex.fc.presentation.dialogs.popup.PopupStatusDialogs;
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper;
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;

class MainActivity$2 extends PopupStatusDialogs<MainActivity.DataTransferType> {

   final MainActivity mainActivity;
   final Activity parentActivity;


   public MainActivity$2(MainActivity activity, Activity parentActivity) {
      this.mainActivity = activity;
      this.parentActivity = parentActivity;
   }

   /**
    * Each notify method hands the button result to the view model handler for one transfer type;
    * the lambdas in create bind to them.
    */
   private void notifyAutoBackupError(boolean pressed) {
      MainActivity.getViewModel(this.mainActivity).onAutoBackupErrorDialogPressed(pressed);
   }

   private void notifyCopyCategoriesError(boolean pressed) {
      MainActivity.getViewModel(this.mainActivity).onCopyCategoriesErrorDialogPressed(pressed);
   }

   private void notifyDeleteCategoriesError(boolean pressed) {
      MainActivity.getViewModel(this.mainActivity).onDeleteCategoriesErrorDialogPressed(pressed);
   }

   private void notifyDeleteRandomRecordsError(boolean pressed) {
      MainActivity.getViewModel(this.mainActivity).onDeleteRandomRecordsErrorDialogPressed(pressed);
   }

   private void notifyMergeCategoriesError(boolean pressed) {
      MainActivity.getViewModel(this.mainActivity).onMergeCategoriesErrorDialogPressed(pressed);
   }

   private void notifyMoveCategoriesError(boolean pressed) {
      MainActivity.getViewModel(this.mainActivity).onMoveCategoriesErrorDialogPressed(pressed);
   }

   @Override
   public Dialog create(MainActivity.DataTransferType type) {
      // Kept as the message only when the type matches none of the listed cases.
      String message = this.mainActivity.getLocalizer().getString(R.string.dialog_fatal_error_default_caption);
      // Declared final so the result lambda below can capture it; each switch branch assigns it
      // exactly once.
      final OnBooleanActionListener listener;
      switch(type) {
      case MOVE_CATEGORIES:
         listener = pressed -> notifyMoveCategoriesError(pressed);
         message = this.mainActivity.getLocalizer().getString(R.string.dialog_message_error_during_words_moving);
         break;
      case MERGE_CATEGORIES:
         listener = pressed -> notifyMergeCategoriesError(pressed);
         message = this.mainActivity.getLocalizer().getString(R.string.dialog_message_error_during_words_merging);
         break;
      case COPY_CATEGORIES:
         listener = pressed -> notifyCopyCategoriesError(pressed);
         message = this.mainActivity.getLocalizer().getString(R.string.dialog_message_error_during_words_copying);
         break;
      case DELETE_CATEGORIES:
         listener = pressed -> notifyDeleteCategoriesError(pressed);
         message = this.mainActivity.getLocalizer().getString(R.string.dialog_message_error_during_words_deletion);
         break;
      case DELETE_RANDOM_RECORDS:
         listener = pressed -> notifyDeleteRandomRecordsError(pressed);
         // Random record deletion shows the same message as category deletion but reports to its
         // own handler.
         message = this.mainActivity.getLocalizer().getString(R.string.dialog_message_error_during_words_deletion);
         break;
      case AUTO_BACKUP:
         listener = pressed -> notifyAutoBackupError(pressed);
         message = this.mainActivity.getLocalizer().getString(R.string.dialog_message_error_during_auto_backup);
         break;
      default:
         listener = null;
         break;
      }

      // the dialog reports the pressed button as an Integer, 1 meaning positive
      return ActivityHelper.createErrorDialog(this.parentActivity, message, result -> listener.onAction(result.intValue() == 1));
   }

}
