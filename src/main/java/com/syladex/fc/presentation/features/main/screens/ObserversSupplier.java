/*
 * Wraps twenty-nine argument-free MainActivityObservers actions in a Kotlin Function0, chosen by
 * the index given at construction. invoke calls the selected static method with the stored
 * observers and returns its result. Indexes 0 to 27 have their own branches, and any other value
 * runs showSafWarningDialogAction.
 */
package com.syladex.fc.presentation.features.main.screens;

import kotlin.jvm.functions.Function0;

public final class ObserversSupplier implements Function0 {
    public final MainActivityObservers observers;
    public final int caseIndex;

    public ObserversSupplier(MainActivityObservers observers, int caseIndex) {
        this.caseIndex = caseIndex;
        this.observers = observers;
    }

    @Override
    public final Object invoke() {
        // No input is passed, so unlike the Function1 adapters there is no cast that can fail; the
        // only choice is the index.
        switch (caseIndex) {
            case 0:
                // Error handlers sit at 0, 3, 7, 14, 19 and 27 (auto-backup, copy, delete random
                // records, move, delete categories, merge) and are mixed in with show actions, so
                // a handler's index cannot be inferred from its group.
                return MainActivityObservers.handleAutoBackupError(observers);
            case 1:
                // Indexes 1, 2 and 5 handle the updated, action and completed data-modification
                // events, and 4 and 21 handle the completion of random-record deletion and of data
                // deletion.
                return MainActivityObservers.handleDataModificationsUpdated(observers);
            case 2:
                return MainActivityObservers.handleDataModificationsAction(observers);
            case 3:
                return MainActivityObservers.handleCopyCategoriesError(observers);
            case 4:
                return MainActivityObservers.handleRandomRecordsDeletionCompleted(observers);
            case 5:
                return MainActivityObservers.handleDataModificationsCompleted(observers);
            case 6:
                return MainActivityObservers.showMergingPremiumDialogAction(observers);
            case 7:
                return MainActivityObservers.handleDeleteRandomRecordsError(observers);
            case 8:
                return MainActivityObservers.showPredefinedAgreementDialogAction(observers);
            case 9:
                return MainActivityObservers.showExportDialogAction(observers);
            case 10:
                return MainActivityObservers.showExportInstructionsAction(observers);
            case 11:
                return MainActivityObservers.handleReadAgreementLinkPressed(observers);
            case 12:
                // Indexes 12 and 13 are a show and hide pair for the ads loading progress, as 23
                // and 25 are for the progress dialog.
                return MainActivityObservers.showAdsLoadingProgressAction(observers);
            case 13:
                return MainActivityObservers.hideAdsLoadingProgressAction(observers);
            case 14:
                return MainActivityObservers.handleMoveCategoriesError(observers);
            case 15:
                return MainActivityObservers.clearSelectedItemsAction(observers);
            case 16:
                return MainActivityObservers.showMergeSelectionDialogAction(observers);
            case 17:
                return MainActivityObservers.showImportInstructionsAction(observers);
            case 18:
                return MainActivityObservers.showAutoPlayerBackgroundDialogAction(observers);
            case 19:
                return MainActivityObservers.handleDeleteCategoriesError(observers);
            case 20:
                return MainActivityObservers.showSupportOptionsSheetAction(observers);
            case 21:
                return MainActivityObservers.handleDataDeletionCompleted(observers);
            case 22:
                return MainActivityObservers.handleLanguagesRecovery(observers);
            case 23:
                return MainActivityObservers.showProgressDialogAction(observers);
            case 24:
                return MainActivityObservers.showPredefinedCategoriesLoadedAction(observers);
            case 25:
                return MainActivityObservers.hideProgressDialogAction(observers);
            case 26:
                return MainActivityObservers.showImportOptionsSheetAction(observers);
            case 27:
                return MainActivityObservers.handleMergeCategoriesError(observers);
            default:
                return MainActivityObservers.showSafWarningDialogAction(observers);
        }
    }
}
