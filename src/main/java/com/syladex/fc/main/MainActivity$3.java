/*
 * Builds the error dialog for a failed data transfer: the mode chooses the localized message and
 * the handler on G0 that gets the user's choice. AUTO_BACKUP, COPY_CATEGORIES, MOVE_CATEGORIES,
 * DELETE_CATEGORIES and DELETE_RANDOM_RECORDS each have their own handler, and both delete modes
 * share the words-deletion message. For any other mode the listener is null and the default
 * fatal-error caption stays as the message. The dialog itself is created on parentActivity, while
 * strings come from the localizer of activity.
 */
package com.syladex.fc.main;

import android.app.Activity;
import android.app.Dialog;

import com.syladex.fc.R;
import com.syladex.fc.helpers.ActivityHelper;
import com.syladex.fc.main.views.PopupStatusDialogs;
import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;

        class MainActivity$3 extends PopupStatusDialogs<MainActivity.DataTransferType> {
            final MainActivity activity;
            final Activity parentActivity;

            MainActivity$3(MainActivity activity, Activity parentActivity) {
                this.activity = activity;
                this.parentActivity = parentActivity;
            }

            @Override // com.syladex.fc.main.views.PopupStatusDialogs
            public Dialog create(MainActivity.DataTransferType mode) {
                OnBooleanActionListener listener;
                // Default message, replaced by every named case and kept only when the switch
                // falls to default.
                String message = activity.getLocalizer().d(R.string.dialog_fatal_error_default_caption);
                switch (mode) {
                    case AUTO_BACKUP:
                        listener = new OnBooleanActionListener() {
                            @Override // com.syladex.fc.presentation.interfaces.OnBooleanActionListener
                            public final void onAction(boolean value) {
                                MainActivity.G0(activity).onAutoBackupErrorDialogPressed(value);
                            }
                        };
                        message = activity.getLocalizer().d(R.string.dialog_message_error_during_auto_backup);
                        break;
                    case COPY_CATEGORIES:
                        listener = new OnBooleanActionListener() {
                            @Override // com.syladex.fc.presentation.interfaces.OnBooleanActionListener
                            public final void onAction(boolean value) {
                                MainActivity.G0(activity).onCopyCategoriesErrorDialogPressed(value);
                            }
                        };
                        message = activity.getLocalizer().d(R.string.dialog_message_error_during_words_copying);
                        break;
                    case MOVE_CATEGORIES:
                        listener = new OnBooleanActionListener() {
                            @Override // com.syladex.fc.presentation.interfaces.OnBooleanActionListener
                            public final void onAction(boolean value) {
                                MainActivity.G0(activity).onMoveCategoriesErrorDialogPressed(value);
                            }
                        };
                        message = activity.getLocalizer().d(R.string.dialog_message_error_during_words_moving);
                        break;
                    case DELETE_CATEGORIES:
                        listener = new OnBooleanActionListener() {
                            @Override // com.syladex.fc.presentation.interfaces.OnBooleanActionListener
                            public final void onAction(boolean value) {
                                MainActivity.G0(activity).onDeleteCategoriesErrorDialogPressed(value);
                            }
                        };
                        message = activity.getLocalizer().d(R.string.dialog_message_error_during_words_deletion);
                        break;
                    case DELETE_RANDOM_RECORDS:
                        listener = new OnBooleanActionListener() {
                            @Override // com.syladex.fc.presentation.interfaces.OnBooleanActionListener
                            public final void onAction(boolean value) {
                                MainActivity.G0(activity).onDeleteRandomRecordsErrorDialogPressed(value);
                            }
                        };
                        // Reuses the words-deletion message of DELETE_CATEGORIES, but the reply
                        // goes to the random-records handler.
                        message = activity.getLocalizer().d(R.string.dialog_message_error_during_words_deletion);
                        break;
                    default:
                        listener = null;
                        break;
                }
                // Copied into a final local so the lambda below can capture it.
                final OnBooleanActionListener resultListener = listener;
                // The dialog reports an integer; 1 becomes true and any other value false, e.g. 0
                // gives onAction(false).
                return ActivityHelper.createErrorDialog(parentActivity, message,
                        action -> resultListener.onAction(action.intValue() == 1));
            }
        }
