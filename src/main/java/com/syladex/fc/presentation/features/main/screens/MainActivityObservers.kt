/*
 * Connects MainViewModel's event streams to MainActivity's UI. Each stream is subscribed through a
 * SubscriptionsHolder bound to the activity's lifecycleScope, and each emitted state is passed to
 * an activity method, a popup dialog or a bottom sheet. Handlers run through the state's
 * runIfVisible, runIfActed or runIfHidden, so the state decides whether a handler runs. The
 * lifecycle methods must be called in order: onCreate stores the view model and creates the
 * holder, onStart attaches every subscription, onStop clears them, and onDestroy destroys the
 * holder.
 */
package com.syladex.fc.presentation.features.main.screens

import android.text.SpannableStringBuilder
import androidx.lifecycle.lifecycleScope
import app.util2.Result
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.app.base.SubscriptionsHolder
import com.syladex.fc.app.base.SubscriptionsHolderImpl
import com.syladex.fc.app.providers.AppDependencies
import com.syladex.fc.data.models.MainModel
import com.syladex.fc.domain.value_objects.NavigationHierarchyInfo
import com.syladex.fc.infrastructure.managers.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.presentation.bottom_sheets.contacts.ContactOptionsBottomSheet
import com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsBottomSheet
import com.syladex.fc.presentation.core.helpers.SpannableHelper
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.features.main.view_models.MainViewModel
import com.syladex.fc.services.billing.auxiliary.AndroidPurchaseDurationTimeConverter
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType

/**
 * Two delegations supply most members: AppDependencies provides localizer, and
 * SubscriptionsHolderImpl, built on the activity's lifecycleScope, provides subscribe,
 * createHolder, clearHolder and destroyHolder, so subscriptions live in the activity's scope.
 */
internal class MainActivityObservers(
    mainActivity: MainActivity,
    appDependencies: AppDependencies,
) : AppDependencies by appDependencies,
    SubscriptionsHolder by SubscriptionsHolderImpl(mainActivity.lifecycleScope) {
    /**
     * This activity is the target of every UI call, including fragment-manager lookups for the
     * bottom sheets.
     */
    private val _activity: MainActivity = mainActivity
    /**
     * This is set only in onCreate; attachObservers and the dialog callbacks read it, so onStart
     * before onCreate would throw UninitializedPropertyAccessException.
     */
    private lateinit var _viewModel: MainViewModel

    /**
     * These are member calls, so subscribe here resolves to this holder on the activity scope, as
     * in attachObservers.
     */
    private fun assignExportSection() {
        subscribe(_viewModel.dialogExportInstructions) { it.runIfVisible(::handleExportInstructions) }
        subscribe(_viewModel.dialogSAFWarning) { it.runIfVisible(::handleSafWarning) }
        subscribe(_viewModel.dialogExport) { it.runIfVisible(::showExportDialog) }
        subscribe(_viewModel.toastExportDialog) { it.runIfVisible(::handleExportResultDialog) }
    }

    private fun assignGoogleSheetImportSection() {
        subscribe(_viewModel.toastGoogleSheetImportDialog) { it.runIfVisible(::handleGoogleSheetImportDialog) }
    }

    private fun assignImportSection() {
        subscribe(_viewModel.dialogImportInstructions) { it.runIfVisible(::handleImportInstructions) }
        subscribe(_viewModel.toastImportDialog) { it.runIfVisible(::handleImportResultDialog) }
    }

    /**
     * Runs on every onStart and pairs with clearHolder in onStop; attaching twice without a clear
     * in between would give a stream two subscribers, and its handler would run twice.
     */
    private fun attachObservers() =
        // The inner receiver makes subscribe this holder's (activity lifecycleScope, main thread),
        // not the view model's own subscribe on its background scope.
        with(_viewModel) { with(this@MainActivityObservers) {
            // No state wrapper is used here, so every emitted PredefinedCategoriesInformation
            // reaches the activity.
            subscribe(loadPredefinedCategories, ::handleLoadPredefinedCategories)
            // The emitted value is ignored; languages are recovered before databases are updated,
            // in that fixed order.
            subscribe(updateAfterCategoryCreation) {
                _activity.recoverLanguages()
                _activity.updateDatabases()
            }
            // state.data is a PurchaseDurationType; runIfActed decides whether the block runs at
            // all.
            subscribe(runExtendedPurchaseFlow) { state ->
                state.runIfActed {
                    // the free tier needs no purchase flow
                    if (state.data != PurchaseDurationType.FREE) {
                        // The converter maps the duration type to the store product id that
                        // runPurchaseFlow expects.
                        val skuProductId = AndroidPurchaseDurationTimeConverter.getSkuProductId(state.data)
                        _activity.runPurchaseFlow(skuProductId)
                    }
                }
            }
            // Only the emission matters here, not its value.
            subscribe(showDialogPredefinedCategoriesLoaded) { _activity.showDialogPredefinedCategoriesLoaded() }
            subscribe(updateSynchronizationDescriptionItem) {
                it.runIfActed(::handleUpdateSynchronizationDescriptionItem)
            }
            subscribe(showDialogDoYouNeedDefaultCategories) {
                it.runIfVisible(::handleShowDialogDoYouNeedDefaultCategories)
            }
            subscribe(showDialogPreDefinedCategoriesAgreement) {
                it.runIfVisible(::handleShowDialogPreDefinedCategoriesAgreement)
            }
            subscribe(showSelectDestinationCategoryPopupDialog) {
                it.runIfVisible(::handleSelectDestinationCategoryPopupDialog)
            }
            subscribe(askAgainAboutMovingRecords) { it.runIfActed(::handleAskAgainAboutMovingRecords) }
            subscribe(askAgainAboutCopyingRecords) { it.runIfActed(::handleAskAgainAboutCopyingRecords) }
            subscribe(askAgainAboutDeletingCategories) { it.runIfActed(::handleAskAgainAboutDeletingCategories) }
            subscribe(askAgainAboutDeletingRandomRecords) {
                it.runIfActed(::handleAskAgainAboutDeletingRandomRecords)
            }
            subscribe(showCopyCategoriesErrorDialog) { it.runIfVisible(::handleShowCopyCategoriesErrorDialog) }
            subscribe(showMoveCategoriesErrorDialog) { it.runIfVisible(::handleShowMoveCategoriesErrorDialog) }
            subscribe(showMergeCategoriesErrorDialog) { it.runIfVisible(::handleShowMergeCategoriesErrorDialog) }
            subscribe(showDeleteCategoriesErrorDialog) { it.runIfVisible(::handleShowDeleteCategoriesErrorDialog) }
            subscribe(showDeleteRandomRecordsErrorDialog) {
                it.runIfVisible(::handleShowDeleteRandomRecordsErrorDialog)
            }
            subscribe(showAutoBackupErrorDialog) { it.runIfVisible(::handleShowAutoExportErrorDialog) }
            // Copy, move and merge share one refresh path; the two deletion streams below each use
            // their own activity method.
            subscribe(actAfterCopyCategories) { it.runIfActed { _activity.updateAfterDataModifications() } }
            subscribe(actAfterMoveCategories) { it.runIfActed { _activity.updateAfterDataModifications() } }
            subscribe(actAfterMergeCategories) { it.runIfActed { _activity.updateAfterDataModifications() } }
            subscribe(actAfterDeleteCategories) { it.runIfActed { _activity.updateAfterDataDeletion() } }
            subscribe(actAfterDeleteRandomRecords) { it.runIfActed { _activity.updateAfterRandomRecordsDeletion() } }

            // Each progress stream fixes a DataTransferType, so the activity's single
            // updateProgressDialog knows which operation the ProgressDialogInfo belongs to.
            subscribe(updateMoveProgressDialog) { it.runIfActed(::handleProgressDataMove) }
            subscribe(updateMergeProgressDialog) { it.runIfActed(::handleProgressDataMerge) }
            subscribe(updateCopyProgressDialog) { it.runIfActed(::handleProgressDataCopy) }
            subscribe(updateDeleteProgressDialog) { it.runIfActed(::handleProgressDataDelete) }
            subscribe(updateRandomRecordsDeleteProgressDialog) {
                it.runIfActed(::handleProgressDataDeleteRandomRecords)
            }
            subscribe(updateAutoBackupProgressDialog) { it.runIfActed(::handleProgressDataAutoBackup) }

            subscribe(navigateToCategory) { it.runIfActed(::handleNavigationHierarchyInfo) }
            subscribe(clearLongItemSelection) { it.runIfActed { _activity.clearSelectedItems() } }
            subscribe(showDialogAutoPlayerInBackgroundMode) {
                it.runIfVisible { _activity.showDialogAutoPlayerInBackgroundMode() }
            }
            subscribe(showDialogMergingCategoriesAsPremium) {
                it.runIfVisible { _activity.showDialogMergingCategoriesAsPremium() }
            }
            subscribe(
                showDialogSelectAtLeastTwoItemsForMerging,
            ) { it.runIfVisible { _activity.showDialogSelectAtLeastTwoItemsForMerging() } }

            // The explicit qualifier selects this class's private function, not the view model's
            // stream with the same name.
            subscribe(showSupportOptionsBottomSheet) {
                it.runIfVisible { this@MainActivityObservers.showSupportOptionsBottomSheet() }
            }
            subscribe(showImportOptionsBottomSheet) {
                it.runIfVisible { this@MainActivityObservers.showImportOptionsBottomSheet() }
            }

            assignImportSection()
            assignGoogleSheetImportSection()
            assignExportSection()

            // One stream drives both directions: a visible state shows the dialog and a hidden
            // state hides it.
            subscribe(progressDialog) {
                it.runIfVisible { _activity.showProgressDialog() }
                it.runIfHidden { _activity.hideProgressDialog() }
            }
            subscribe(adsLoadingProgressDialog) {
                it.runIfVisible { _activity.showAdsLoadingProgressDialog() }
                it.runIfHidden { _activity.hideAdsLoadingProgressDialog() }
            }
        } }

    /**
     * Forwards the information unchanged; it is kept as a method so it can be passed as a function
     * reference to subscribe.
     */
    private fun handleLoadPredefinedCategories(information: MainModel.PredefinedCategoriesInformation) {
        _activity.loadPredefinedCategories(information)
    }

    private fun handleUpdateSynchronizationDescriptionItem(
        item: MainViewModel.SynchronizationDescriptionInfo,
    ) {
        _activity.updateSynchronizationDescriptionItem(item)
    }

    /**
     * showAcceptAgreementCheckbox decides whether the dialog asks the user to accept the agreement
     * before downloading.
     */
    private fun handleShowDialogDoYouNeedDefaultCategories(
        showAcceptAgreementCheckbox: Boolean,
    ) {
        // Both strings come from localizer, which is supplied by the AppDependencies delegation.
        val acceptAgreementCheckboxValue = localizer.getString(R.string.accept_agreement_checkbox)
        val acceptAgreementCheckboxLinkValue = localizer.getString(R.string.accept_agreement_checkbox_link_text)

        // The link text becomes a clickable span; tapping it only notifies the view model and
        // leaves the dialog open.
        val readAgreementLink =
            SpannableHelper.clickableText(
                acceptAgreementCheckboxLinkValue,
            ) {
                _viewModel.onReadPredefinedAgreementLinkPressed()
            }

        var acceptCheckboxText =
            SpannableStringBuilder()
                .append(acceptAgreementCheckboxValue)
                .append(" (")
                .append(readAgreementLink)
                .append(")")

        // The width is capped by a dimension resource read as a float; the dialog can be
        // cancelled, and each button reports to its own view-model callback.
        SyladexPopupDialog
            .Builder(_activity)
            .content(localizer.getStringFromHtml(R.string.dialog_do_you_need_default_categories))
            .restrictWidth(
                _activity.getResourceValue(R.dimen.popupImageGalleryDialogSize).float,
            ).positiveButtonText(localizer.getString(R.string.dialog_download_button))
            .negativeButtonText(
                localizer.getString(
                    R.string.dialog_cancel_button,
                ),
            ).setCancelable(true)
            .apply {
                // The checkbox and its link appear only when the flag is true; otherwise the
                // dialog has just the content and two buttons.
                if (showAcceptAgreementCheckbox) {
                    supportCheckBoxAutoLink(true).acceptCheckBox(acceptCheckboxText)
                }
            }.onPositive { _viewModel.onDoYouNeedDefaultCategoriesOkPressed() }
            .onNegative { _viewModel.onDoYouNeedDefaultCategoriesCancelPressed() }
            .build()
            .show()
    }

    private fun handleShowDialogPreDefinedCategoriesAgreement() {
        // A new provider is built on each call from the shared localizer.
        val rootBuilder = AndroidAgreementTypeStringProvider(localizer)

        // The !! throws NullPointerException if the provider returns null for
        // PREDEFINED_CATEGORIES_AGREEMENT.
        SyladexPopupDialog
            .Builder(_activity)
            .content(rootBuilder.getAgreementText(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT)!!)
            .restrictWidth(
                _activity.getResourceValue(R.dimen.fragmentPopupDialogSize).float,
            ).positiveButtonText(
                localizer.getString(
                    R.string.dialog_ok_button,
                ),
            ).setCancelable(true)
            .smallFont(true)
            // the dialog only informs, its result is ignored
            .onPositive { }
            .show()
    }

    private fun handleSelectDestinationCategoryPopupDialog(
        selectDestinationCategoryInfo: MainViewModel.SelectDestinationCategoryInfo,
    ) {
        _activity.showSelectDestinationCategoryPopupDialog(selectDestinationCategoryInfo)
    }

    private fun handleAskAgainAboutMovingRecords(affectedCategoriesInfo: MainViewModel.AffectedCategoriesInfo) {
        _activity.askAgainAboutMovingRecords(affectedCategoriesInfo)
    }

    private fun handleAskAgainAboutCopyingRecords(affectedCategoriesInfo: MainViewModel.AffectedCategoriesInfo) {
        _activity.askAgainAboutCopyingRecords(affectedCategoriesInfo)
    }

    /**
     * Forwards the count unchanged to the activity's askAgainAboutDeletingRecords.
     */
    private fun handleAskAgainAboutDeletingCategories(affectedItemsCount: Int) {
        _activity.askAgainAboutDeletingRecords(affectedItemsCount)
    }

    private fun handleAskAgainAboutDeletingRandomRecords(affectedRecordsCount: Int) {
        _activity.askAgainAboutDeletingRandomRecords(affectedRecordsCount)
    }

    /**
     * All six error handlers call the same activity method and differ only in their
     * DataTransferType; the auto-backup stream maps to AUTO_BACKUP.
     */
    private fun handleShowCopyCategoriesErrorDialog() {
        _activity.showDataTransferringErrorDialog(MainActivity.DataTransferType.COPY_CATEGORIES)
    }

    private fun handleShowMoveCategoriesErrorDialog() {
        _activity.showDataTransferringErrorDialog(MainActivity.DataTransferType.MOVE_CATEGORIES)
    }

    private fun handleShowMergeCategoriesErrorDialog() {
        _activity.showDataTransferringErrorDialog(MainActivity.DataTransferType.MERGE_CATEGORIES)
    }

    private fun handleShowDeleteCategoriesErrorDialog() {
        _activity.showDataTransferringErrorDialog(MainActivity.DataTransferType.DELETE_CATEGORIES)
    }

    private fun handleShowDeleteRandomRecordsErrorDialog() {
        _activity.showDataTransferringErrorDialog(MainActivity.DataTransferType.DELETE_RANDOM_RECORDS)
    }

    private fun handleShowAutoExportErrorDialog() {
        _activity.showDataTransferringErrorDialog(MainActivity.DataTransferType.AUTO_BACKUP)
    }

    /**
     * The progress handlers mirror the error handlers; each fixes the DataTransferType for its
     * stream.
     */
    private fun handleProgressDataMove(info: ProgressDialogInfo) {
        _activity.updateProgressDialog(MainActivity.DataTransferType.MOVE_CATEGORIES, info)
    }

    private fun handleProgressDataMerge(info: ProgressDialogInfo) {
        _activity.updateProgressDialog(MainActivity.DataTransferType.MERGE_CATEGORIES, info)
    }

    private fun handleProgressDataCopy(info: ProgressDialogInfo) {
        _activity.updateProgressDialog(MainActivity.DataTransferType.COPY_CATEGORIES, info)
    }

    private fun handleProgressDataDelete(info: ProgressDialogInfo) {
        _activity.updateProgressDialog(MainActivity.DataTransferType.DELETE_CATEGORIES, info)
    }

    private fun handleProgressDataDeleteRandomRecords(info: ProgressDialogInfo) {
        _activity.updateProgressDialog(MainActivity.DataTransferType.DELETE_RANDOM_RECORDS, info)
    }

    private fun handleProgressDataAutoBackup(info: ProgressDialogInfo) {
        _activity.updateProgressDialog(MainActivity.DataTransferType.AUTO_BACKUP, info)
    }

    /**
     * The hierarchy info goes straight to the activity, which performs the navigation.
     */
    private fun handleNavigationHierarchyInfo(info: NavigationHierarchyInfo) {
        _activity.runCategoryNavigation(info)
    }

    private fun handleExportInstructions() {
        _activity.showExportInstructionsDialog()
    }

    private fun handleSafWarning() {
        _activity.showSAFWarningDialog()
    }

    /**
     * The Result is passed unchanged; the activity decides how success and failure are shown.
     */
    private fun handleExportResultDialog(data: Result) {
        _activity.showExportResultDialog(data)
    }

    /**
     * Google Sheet import results use their own activity dialog, separate from file import
     * results.
     */
    private fun handleGoogleSheetImportDialog(data: Result) {
        _activity.showGoogleSheetImportResultDialog(data)
    }

    private fun handleImportInstructions() {
        _activity.showImportInstructionsDialog()
    }

    private fun handleImportResultDialog(data: Result) {
        _activity.showImportResultDialog(data)
    }

    /**
     * This is expression-bodied and is used only as a reference for runIfVisible.
     */
    private fun showExportDialog() = _activity.showExportDialog()

    /**
     * The tag is both the lookup key and the tag given to show; both places must use the same
     * string, or repeated events would stack several sheets.
     */
    private fun showImportOptionsBottomSheet() {
        // Check if the bottom sheet is already shown
        if (_activity.supportFragmentManager
                .findFragmentByTag("ImportOptionsBottomSheet") == null
        ) {
            ImportOptionsBottomSheet
                .newInstance()
                .show(_activity.supportFragmentManager, "ImportOptionsBottomSheet")
        }
    }

    /**
     * The tag here differs from the class name ContactOptionsBottomSheet, so both occurrences of
     * "SupportOptionsBottomSheet" must be changed together.
     */
    private fun showSupportOptionsBottomSheet() {
        // Check if the bottom sheet is already shown
        if (_activity.supportFragmentManager
                .findFragmentByTag("SupportOptionsBottomSheet") == null
        ) {
            ContactOptionsBottomSheet
                .newInstance()
                .show(_activity.supportFragmentManager, "SupportOptionsBottomSheet")
        }
    }

    /**
     * The view model must be assigned before any subscription exists; createHolder prepares the
     * holder that onStart fills.
     */
    fun onCreate(viewModel: MainViewModel) {
        _viewModel = viewModel
        createHolder()
    }

    /**
     * This ends the holder created in onCreate; no subscribe should be called after it.
     */
    fun onDestroy() {
        destroyHolder()
    }

    /**
     * Subscriptions are attached here rather than in onCreate, so events are handled only while
     * the activity is started.
     */
    fun onStart() {
        attachObservers()
    }

    /**
     * Pairs with onStart: the subscriptions it attached are cleared here, and the next onStart
     * attaches them again.
     */
    fun onStop() {
        clearHolder()
    }
}
