/*
 * Serves as a one-argument function for CategoryNavigationActivity, dispatching progress updates,
 * dialog results, base events, premium status and status-dialog closing to static handlers picked
 * by the selector. Its selector numbers are independent of those in
 * CategoryNavigationValueCallback. Casts follow the selector, so each instance must be bound to a
 * source of matching values.
 */
package com.syladex.fc.presentation.features.category_navigation.screens;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.category_navigation.view_models.CategoryNavigationViewModel;

import kotlin.jvm.functions.Function1;

public final class CategoryNavigationDialogCallback implements Function1 {

    /**
     * ProgressDialogInfo goes with 0, 4, 8 and 9; popup dialog results with 1 and 2; IBase with 6
     * and 10; ActionState.Data with 7, 11 and 13; Boolean with 3 and 15 onward; Dialog with 12;
     * AffectedWordsInfo with 5; ReplayedExtendedActionState.Data with 14.
     */
    public final int selector;
    public final CategoryNavigationActivity activity;

    public CategoryNavigationDialogCallback(CategoryNavigationActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (selector) {
            case 0: return CategoryNavigationActivity.onMoveProgress(activity, (ProgressDialogInfo) value);
            case 1: return CategoryNavigationActivity.onTransferDialogResult(activity, (SyladexPopupDialog.DialogResult) value);
            case 2: return CategoryNavigationActivity.onBackupDialogResult(activity, (SyladexPopupDialog.DialogResult) value);
            // The Boolean is unboxed, so a null value here, or for selector 15 onward, throws
            // NullPointerException.
            case 3: return CategoryNavigationActivity.onPremiumStatusChanged(activity, ((Boolean) value).booleanValue());
            case 4: return CategoryNavigationActivity.onMergeProgress(activity, (ProgressDialogInfo) value);
            case 5: return CategoryNavigationActivity.onAffectedWordsConfirmed(activity, (CategoryNavigationViewModel.AffectedWordsInfo) value);
            case 6: return CategoryNavigationActivity.onBaseOpened(activity, (IBase) value);
            case 7: return CategoryNavigationActivity.onBaseUpdated(activity, (ActionState.Data) value);
            case 8: return CategoryNavigationActivity.onDeleteProgress(activity, (ProgressDialogInfo) value);
            case 9: return CategoryNavigationActivity.onBackupProgress(activity, (ProgressDialogInfo) value);
            case 10: return CategoryNavigationActivity.onBaseChanged(activity, (IBase) value);
            case 11: return CategoryNavigationActivity.onBaseDeleted(activity, (ActionState.Data) value);
            case 12: return CategoryNavigationActivity.onProgressDialogCancelled(activity, (Dialog) value);
            case 13: return CategoryNavigationActivity.onBaseRenamed(activity, (ActionState.Data) value);
            case 14: return CategoryNavigationActivity.onTransferActionState(activity, (ReplayedExtendedActionState.Data) value);
            // Selectors 15 to 18 and the default call handlers on
            // CategoryNavigationActivity$_popupStatusDialogs$2$1 rather than on the activity, each
            // taking the activity and a boolean, one each for closing the copy, move, merge,
            // delete and backup status.
            case 15: return CategoryNavigationActivity$_popupStatusDialogs$2$1.onCopyStatusClosed(activity, ((Boolean) value).booleanValue());
            case 16: return CategoryNavigationActivity$_popupStatusDialogs$2$1.onMoveStatusClosed(activity, ((Boolean) value).booleanValue());
            case 17: return CategoryNavigationActivity$_popupStatusDialogs$2$1.onMergeStatusClosed(activity, ((Boolean) value).booleanValue());
            case 18: return CategoryNavigationActivity$_popupStatusDialogs$2$1.onDeleteStatusClosed(activity, ((Boolean) value).booleanValue());
            // Every selector of 19 or above closes the backup status.
            default: return CategoryNavigationActivity$_popupStatusDialogs$2$1.onBackupStatusClosed(activity, ((Boolean) value).booleanValue());

        }

    }
}
