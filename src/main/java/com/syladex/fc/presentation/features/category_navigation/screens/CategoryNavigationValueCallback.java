/*
 * Dispatches values observed by CategoryNavigationActivity to thirty static handlers, selectors 0
 * to 28 plus the default, each casting the value to the type its handler takes. By argument they
 * cover the selection count, action states for copy, move, merge, delete, backup, import, export,
 * share and restore, visibility of progress, empty view, banner, ads loading, sort and premium
 * dialogs, replayed states of five dialogs, loaded categories, copy progress, dismissed dialogs,
 * four popup results and the destination category request.
 */
package com.syladex.fc.presentation.features.category_navigation.screens;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState;
import com.syladex.fc.app.states.replayed.ReplayedVisibleState;
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.category_navigation.view_models.CategoryNavigationViewModel;

import kotlin.jvm.functions.Function1;

public final class CategoryNavigationValueCallback implements Function1 {

    /**
     * ReplayedExtendedActionState.Data goes with 1 to 4; ExtendedActionState.Data with 5, 6, 8, 9
     * and 10; VisibleState.Data with 7, 12 to 14 and 16; ExtendedVisibleState.Data with 15;
     * ReplayedVisibleState.Data with 17 to 21.
     */
    public final int selector;
    public final CategoryNavigationActivity activity;

    public CategoryNavigationValueCallback(CategoryNavigationActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {

        switch (selector) {
            // The count is unboxed, so a null Integer throws NullPointerException before the
            // handler runs.
            case 0: return CategoryNavigationActivity.onSelectedCountChanged(activity, ((Integer) value).intValue());
            // Copy, move, merge and delete take the replayed form of the action state, while
            // backup, import, export, share and restore take ExtendedActionState.Data; a value of
            // the other form fails the cast.
            case 1: return CategoryNavigationActivity.onCopyActionState(activity, (ReplayedExtendedActionState.Data) value);
            case 2: return CategoryNavigationActivity.onMoveActionState(activity, (ReplayedExtendedActionState.Data) value);
            case 3: return CategoryNavigationActivity.onMergeActionState(activity, (ReplayedExtendedActionState.Data) value);
            case 4: return CategoryNavigationActivity.onDeleteActionState(activity, (ReplayedExtendedActionState.Data) value);
            case 5: return CategoryNavigationActivity.onBackupActionState(activity, (ExtendedActionState.Data) value);
            case 6: return CategoryNavigationActivity.onImportActionState(activity, (ExtendedActionState.Data) value);
            case 7: return CategoryNavigationActivity.onProgressVisibleState(activity, (VisibleState.Data) value);
            case 8: return CategoryNavigationActivity.onExportActionState(activity, (ExtendedActionState.Data) value);
            case 9: return CategoryNavigationActivity.onShareActionState(activity, (ExtendedActionState.Data) value);
            case 10: return CategoryNavigationActivity.onRestoreActionState(activity, (ExtendedActionState.Data) value);
            case 11: return CategoryNavigationActivity.onAffectedWordsInfo(activity, (CategoryNavigationViewModel.AffectedWordsInfo) value);
            case 12: return CategoryNavigationActivity.onEmptyViewVisibleState(activity, (VisibleState.Data) value);
            case 13: return CategoryNavigationActivity.onBannerVisibleState(activity, (VisibleState.Data) value);
            case 14: return CategoryNavigationActivity.onAdsLoadingVisibleState(activity, (VisibleState.Data) value);
            case 15: return CategoryNavigationActivity.onSortDialogVisibleState(activity, (ExtendedVisibleState.Data) value);
            case 16: return CategoryNavigationActivity.onPremiumDialogVisibleState(activity, (VisibleState.Data) value);
            case 17: return CategoryNavigationActivity.onCopyDialogState(activity, (ReplayedVisibleState.Data) value);
            case 18: return CategoryNavigationActivity.onMoveDialogState(activity, (ReplayedVisibleState.Data) value);
            case 19: return CategoryNavigationActivity.onMergeDialogState(activity, (ReplayedVisibleState.Data) value);
            case 20: return CategoryNavigationActivity.onDeleteDialogState(activity, (ReplayedVisibleState.Data) value);
            case 21: return CategoryNavigationActivity.onTransferDialogState(activity, (ReplayedVisibleState.Data) value);
            case 22: return CategoryNavigationActivity.onCategoriesLoaded(activity, (ActionState.Data) value);
            // Only copy progress is handled here; move, merge, delete and backup progress go
            // through CategoryNavigationDialogCallback.
            case 23: return CategoryNavigationActivity.onCopyProgress(activity, (ProgressDialogInfo) value);
            case 24: return CategoryNavigationActivity.onDialogDismissed(activity, (Dialog) value);
            // Copy, move, merge and delete results arrive here, while transfer and backup results
            // are handled by CategoryNavigationDialogCallback.
            case 25: return CategoryNavigationActivity.onCopyDialogResult(activity, (SyladexPopupDialog.DialogResult) value);
            case 26: return CategoryNavigationActivity.onMoveDialogResult(activity, (SyladexPopupDialog.DialogResult) value);
            case 27: return CategoryNavigationActivity.onMergeDialogResult(activity, (SyladexPopupDialog.DialogResult) value);
            case 28: return CategoryNavigationActivity.onDeleteDialogResult(activity, (SyladexPopupDialog.DialogResult) value);
            // Every selector above 28 requests a destination category.
            default: return CategoryNavigationActivity.onSelectDestinationCategory(activity, (CategoryNavigationViewModel.SelectDestinationCategoryInfo) value);

        }
    }
}
