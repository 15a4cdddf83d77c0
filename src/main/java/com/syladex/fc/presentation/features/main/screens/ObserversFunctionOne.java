/*
 * Adapts thirty MainActivityObservers handlers to a single Kotlin Function1 so that one class can
 * be registered for many observed values. invoke casts the incoming value to the type its handler
 * takes and returns whatever that handler returns, and the case index picked at construction
 * decides which handler runs. Indexes 0 through 28 each have their own branch, and every other
 * value, 29 and above or negative, reaches observeDataModificationsCompleted.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.app.states.replayed.ReplayedVisibleState;
import com.syladex.fc.data.models.MainModel;
import com.syladex.fc.domain.value_objects.NavigationHierarchyInfo;
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.main.view_models.MainViewModel;

import app.util2.h_2;

public final class ObserversFunctionOne implements kotlin.jvm.functions.Function1 {
    public final MainActivityObservers observers;
    /**
     * Fixed for the object's lifetime, so one instance always feeds the same handler; a different
     * observed stream needs a new instance with its own index.
     */
    public final int caseIndex;

    public ObserversFunctionOne(MainActivityObservers observers, int caseIndex) {
        this.caseIndex = caseIndex;
        this.observers = observers;
    }

    @Override
    public final Object invoke(Object data) {
        // The cast on each branch is the only type check. Pairing an index with a stream of
        // another type throws ClassCastException on the first emitted value; for example, index 5
        // needs an Integer and index 13 a Boolean.
        switch (caseIndex) {
            case 0:
                // Indexes 0, 3, 6 and 7 all take ProgressDialogInfo but reach different handlers
                // (merge, auto-backup, move and general progress), so the index, not the value
                // type, tells them apart.
                return MainActivityObservers.handleMergeProgress(observers, (ProgressDialogInfo) data);
            case 1:
                return MainActivityObservers.observeExportDialog(observers, (VisibleState.Data) data);
            case 2:
                return MainActivityObservers.observeExportResultDialog(observers, (ExtendedVisibleState.Data) data);
            case 3:
                return MainActivityObservers.handleAutoBackupProgressInfo(observers, (ProgressDialogInfo)data);
            case 4:
                // Indexes 4, 10 and 12 share the h_2 type and differ only in their handler:
                // export, Google Sheet import and import results.
                return MainActivityObservers.handleExportResult(observers, (h_2)data);
            case 5:
                return MainActivityObservers.handleDeleteRecordsPrompt(observers, (Integer)data);
            case 6:
                return MainActivityObservers.handleMoveProgress(observers, (ProgressDialogInfo)data);
            case 7:
                return MainActivityObservers.handleProgressUpdate(observers, (ProgressDialogInfo)data);
            case 8:
                return MainActivityObservers.handleSynchronizationDescription(observers, (MainViewModel.SynchronizationDescriptionInfo)data);
            case 9:
                return MainActivityObservers.handleCopyRecordsPrompt(observers, (MainViewModel.AffectedCategoriesInfo)data);
            case 10:
                return MainActivityObservers.handleGoogleSheetImportResult(observers, (h_2)data);
            case 11:
                return MainActivityObservers.observeGoogleSheetImportResult(observers, (ExtendedVisibleState.Data)data);
            case 12:
                return MainActivityObservers.handleImportResult(observers, (h_2)data);
            case 13:
                // Index 13 shows the default-categories dialog from a Boolean, while indexes 14
                // and 20 receive a popup DialogResult for the OK-pressed and cancel-pressed
                // handlers.
                return MainActivityObservers.showDefaultCategoriesDialog(observers, (Boolean)data);
            case 14:
                return MainActivityObservers.handleDefaultCategoriesOkPressed(observers, (SyladexPopupDialog.DialogResult) data);
            case 15:
                return MainActivityObservers.handleCategoryNavigation(observers, (NavigationHierarchyInfo)data);
            case 16:
                return MainActivityObservers.handleMoveRecordsPrompt(observers, (MainViewModel.AffectedCategoriesInfo)data);
            case 17:
                return MainActivityObservers.handlePredefinedCategoriesLoaded(observers, (MainModel.PredefinedCategoriesInformation) data);
            case 18:
                return MainActivityObservers.observeAskAgainDeletingRecords(observers, (ExtendedActionState.Data)data);
            case 19:
                return MainActivityObservers.observeAskAgainDeletingRandomRecords(observers, (ExtendedActionState.Data)data);
            case 20:
                return MainActivityObservers.handleDefaultCategoriesCancelPressed(observers, (SyladexPopupDialog.DialogResult) data);
            case 21:
                // Indexes 21 to 26 each observe a ReplayedVisibleState.Data for one error popup:
                // copy, move, merge, delete categories, delete random records and auto-backup.
                return MainActivityObservers.observeCopyCategoriesError(observers, (ReplayedVisibleState.Data)data);
            case 22:
                return MainActivityObservers.observeMoveCategoriesError(observers, (ReplayedVisibleState.Data)data);
            case 23:
                return MainActivityObservers.observeMergeCategoriesError(observers, (ReplayedVisibleState.Data)data);
            case 24:
                return MainActivityObservers.observeDeleteCategoriesError(observers, (ReplayedVisibleState.Data)data);
            case 25:
                return MainActivityObservers.observeDeleteRandomRecordsError(observers, (ReplayedVisibleState.Data)data);
            case 26:
                return MainActivityObservers.observeAutoBackupError(observers, (ReplayedVisibleState.Data)data);
            case 27:
                // The last three branches take ActionState.Data for the data-modification action,
                // finished and completed events, and the default branch serves the completed case.
                return MainActivityObservers.observeDataModificationsAction(observers, (ActionState.Data)data);
            case 28:
                return MainActivityObservers.observeDataModificationsFinished(observers, (ActionState.Data)data);
            default:
                return MainActivityObservers.observeDataModificationsCompleted(observers, (ActionState.Data)data);
        }
    }
}
