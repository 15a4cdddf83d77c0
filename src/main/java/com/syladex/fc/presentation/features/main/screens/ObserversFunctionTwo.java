/*
 * A second Function1 adapter over MainActivityObservers, with thirty branches selected by the
 * index given at construction. invoke casts the observed value to the handler's parameter type and
 * returns that handler's result. Indexes 0 to 28 are explicit, and any other value reaches
 * observeExportInstructions. These indexes are unrelated to those of ObserversFunctionOne, so
 * index 5 here means copy progress rather than a delete-records prompt.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState;
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;
import com.syladex.fc.presentation.features.main.view_models.MainViewModel;

public final class ObserversFunctionTwo implements kotlin.jvm.functions.Function1 {
    public final MainActivityObservers observers;
    public final int caseIndex;

    public ObserversFunctionTwo(MainActivityObservers observers, int caseIndex) {
        this.caseIndex = caseIndex;
        this.observers = observers;
    }

    @Override
    public final Object invoke(Object data) {
        switch (caseIndex) {
            case 0:
                // Index 0 is the only branch that takes SelectDestinationCategoryInfo; passing any
                // other type throws ClassCastException.
                return MainActivityObservers.handleSelectDestinationCategory(observers, (MainViewModel.SelectDestinationCategoryInfo) data);
            case 1:
                return MainActivityObservers.handleDataDeletionAction(observers, (ActionState.Data)data);
            case 2:
                return MainActivityObservers.observeRandomRecordsDeletionFinished(observers, (ActionState.Data)data);
            case 3:
                // Indexes 3 to 8 all read ReplayedExtendedActionState.Data and split progress
                // among move, merge, copy, delete categories, delete random records and
                // auto-backup.
                return MainActivityObservers.observeMoveProgress(observers, (ReplayedExtendedActionState.Data)data);
            case 4:
                return MainActivityObservers.observeMergeProgress(observers, (ReplayedExtendedActionState.Data)data);
            case 5:
                return MainActivityObservers.observeCopyProgress(observers, (ReplayedExtendedActionState.Data)data);
            case 6:
                return MainActivityObservers.observeDeleteCategoriesProgress(observers, (ReplayedExtendedActionState.Data)data);
            case 7:
                return MainActivityObservers.observeDeleteRandomRecordsProgress(observers, (ReplayedExtendedActionState.Data)data);
            case 8:
                return MainActivityObservers.observeAutoBackupProgressAction(observers, (ReplayedExtendedActionState.Data)data);
            case 9:
                // Indexes 9 and 10 both take ExtendedActionState.Data: 9 drives category
                // navigation and 10 calls the purchase flow handler.
                return MainActivityObservers.observeCategoryNavigation(observers, (ExtendedActionState.Data)data);
            case 10:
                return MainActivityObservers.handlePurchaseFlowAction(observers, (ExtendedActionState.Data)data);
            case 11:
                return MainActivityObservers.observeClearSelectedItems(observers, (ActionState.Data)data);
            case 12:
                // Indexes 12 to 18 each observe a VisibleState.Data for one dialog, sheet or
                // progress indicator; a value of another state type fails at this cast.
                return MainActivityObservers.onAutoPlayerBackgroundVisible(observers, (VisibleState.Data)data);
            case 13:
                return MainActivityObservers.observeMergingPremiumDialog(observers, (VisibleState.Data)data);
            case 14:
                return MainActivityObservers.observeMergeSelectionDialog(observers, (VisibleState.Data)data);
            case 15:
                return MainActivityObservers.observeImportOptionsSheet(observers, (VisibleState.Data)data);
            case 16:
                return MainActivityObservers.observeSupportOptionsSheet(observers, (VisibleState.Data)data);
            case 17:
                return MainActivityObservers.observeProgressDialog(observers, (VisibleState.Data)data);
            case 18:
                return MainActivityObservers.observeAdsLoadingProgress(observers, (VisibleState.Data)data);
            case 19:
                return MainActivityObservers.observePredefinedCategoriesLoaded(observers, (ExtendedActionState.Data)data);
            case 20:
                return MainActivityObservers.observeDefaultCategoriesDialog(observers, (ExtendedVisibleState.Data)data);
            case 21:
                return MainActivityObservers.observePredefinedAgreementDialog(observers, (VisibleState.Data)data);
            case 22:
                // Index 22 takes ExtendedVisibleState.Data, while 23 and 24 take
                // ExtendedActionState.Data; all three relate to moving and copying records.
                return MainActivityObservers.observeMoveRecordsPrompt(observers, (ExtendedVisibleState.Data)data);
            case 23:
                return MainActivityObservers.observeAskAgainMovingRecords(observers, (ExtendedActionState.Data)data);
            case 24:
                return MainActivityObservers.observeAskAgainCopyingRecords(observers, (ExtendedActionState.Data)data);
            case 25:
                // Index 25 takes plain ProgressDialogInfo, unlike the replayed progress states of
                // 3 to 8, and index 28 takes an Integer for the random-records delete prompt.
                return MainActivityObservers.handleDeleteRandomRecordsProgress(observers, (ProgressDialogInfo)data);
            case 26:
                return MainActivityObservers.observeImportSection(observers, (VisibleState.Data)data);
            case 27:
                return MainActivityObservers.observeImportResult(observers, (ExtendedVisibleState.Data)data);
            case 28:
                return MainActivityObservers.handleDeleteRandomRecordsPrompt(observers, (Integer)data);
            default:
                // Any index outside 0 to 28 lands here and must deliver VisibleState.Data.
                return MainActivityObservers.observeExportInstructions(observers, (VisibleState.Data)data);
        }
    }

}
