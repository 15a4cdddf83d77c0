/*
 * Connects the main screen to its MainViewModel by subscribing to the view model's state and event
 * streams on the activity's lifecycleScope. Each callback turns a visible or acted state into a
 * dialog, a navigation, a purchase flow or a refresh call on MainActivity. onCreate must supply
 * the view model first. onStart then attaches every subscription, and onStop or onDestroy releases
 * them again. Two dialogs are built here rather than in the activity, and they send their button
 * and link presses back to the view model.
 */
package com.syladex.fc.main

import android.text.SpannableStringBuilder

import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.billing.auxiliary.AndroidPurchaseDurationTimeConverter
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.helpers.LikeUsHelper
import com.syladex.fc.helpers.ResourceHelper
import com.syladex.fc.helpers.SpannableHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.viewmodels.MainViewModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.containers.StateDisposableContainer
import com.syladex.fc.mvp.states.ViewState

/**
 * Bound to one activity for its whole life. Attach and detach follow that activity's start and
 * stop callbacks.
 */
class MainActivityObservers(private val _mainActivity: MainActivity) {
    /**
     * Set only by onCreate. Attaching observers or building a dialog before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _viewModel: MainViewModel
    /**
     * Holds the three subscriptions made directly on view model streams in attachObservers, not
     * through the subscribe helper.
     */
    private val _disposables: ClosableDisposables = ClosableDisposables.factory.create()
    /**
     * Holds every subscription created through the subscribe helper, so clearing it drops all
     * ViewState observers at once.
     */
    private val _stateDisposable: StateDisposableContainer = StateDisposableContainer.factory.create()
    /**
     * Lazy, so the application is read on first use rather than at construction. The cast throws
     * ClassCastException if the application is not a MainApplication.
     */
    private val localizer by lazy {
        (_mainActivity.application as MainApplication).localizer
    }

    /**
     * Export flow: three dialog streams only open their dialog when the state is visible, and the
     * result stream forwards its payload to the result dialog.
     */
    private fun assignExportSection() {
        subscribe(_viewModel.dialogExportInstructions) { showDialogState ->
            showDialogState.runIfVisible {
                _mainActivity.showExportInstructionsDialog()
            }
        }
        subscribe(_viewModel.dialogSAFWarning) { showDialogState ->
            showDialogState.runIfVisible {
                _mainActivity.showSAFWarningDialog()
            }
        }
        subscribe(_viewModel.dialogExport) { showDialogState ->
            showDialogState.runIfVisible {
                _mainActivity.showExportDialog()
            }
        }
        // The state carries the export result, which runIfVisible hands to the activity unchanged.
        subscribe(_viewModel.toastExportDialog) {
            it.runIfVisible { exportDialogResultInformation ->
                _mainActivity.showExportResultDialog(exportDialogResultInformation)
            }
        }
    }

    /**
     * Google Sheet import flow: a selection dialog and a result dialog that receives the import
     * outcome.
     */
    private fun assignGoogleSheetImportSection() {
        subscribe(_viewModel.dialogSelectGoogleSheet) { showDialogState ->
            showDialogState.runIfVisible {
                _mainActivity.showGoogleSheetDialog()
            }
        }
        subscribe(_viewModel.toastGoogleSheetImportDialog) {
            it.runIfVisible { googleSheetImportDialogResultInformation ->
                _mainActivity.showGoogleSheetImportResultDialog(googleSheetImportDialogResultInformation)
            }
        }
    }


    /**
     * Import flow: instructions dialog plus a result dialog fed with the import outcome.
     */
    private fun assignImportSection() {
        subscribe(_viewModel.dialogImportInstructions) { showDialogState ->
            showDialogState.runIfVisible {
                _mainActivity.showImportInstructionsDialog()
            }
        }
        subscribe(_viewModel.toastImportDialog) {
            it.runIfVisible { importDialogResultInformation ->
                _mainActivity.showImportResultDialog(importDialogResultInformation)
            }
        }
    }


    /**
     * Called from onStart. Each call adds fresh subscriptions, so it relies on onStop having
     * cleared the previous ones before the next start.
     */
    private fun attachObservers() {

        // The method reference passes each emitted value straight to the activity.
        _disposables.add(_viewModel.loadPredefinedCategories.subscribe(_mainActivity::loadPredefinedCategories, _mainActivity.lifecycleScope))
        // After a category is created, languages are recovered before the databases are updated,
        // in that order.
        _disposables.add(_viewModel.updateAfterCategoryCreation.subscribe({
            _mainActivity.recoverLanguages()
            _mainActivity.updateDatabases()
        }, _mainActivity.lifecycleScope))

        // Acted only. The FREE duration starts no purchase, and any other duration is mapped to
        // its SKU product id before the billing flow runs.
        subscribe(_viewModel.runExtendedPurchaseFlow) { purchaseDurationType ->
            purchaseDurationType.runIfActed {
                if (purchaseDurationType.data != PurchaseDurationType.FREE) {
                    val skuProductId =
                        AndroidPurchaseDurationTimeConverter.getSkuProductId(purchaseDurationType.data)
                    _mainActivity.runPurchaseFlow(skuProductId)
                }
            }
        }

        _disposables.add(_viewModel.showDialogPredefinedCategoriesLoaded.subscribe(
            { _mainActivity.showDialogPredefinedCategoriesLoaded() }, _mainActivity.lifecycleScope
        ))

        subscribe(_viewModel.updateSynchronizationDescriptionItem) {
            it.runIfActed { syncInfo ->
                _mainActivity.updateSynchronizationDescriptionItem(syncInfo)
            }
        }

        // The boolean payload decides whether the agreement checkbox appears in the dialog.
        subscribe(_viewModel.showDialogDoYouNeedDefaultCategories) { state ->
            state.runIfVisible { showCheckBox ->
                showDialogDoYouNeedDefaultCategories(showCheckBox)
            }
        }
        subscribe(_viewModel.showDialogPreDefinedCategoriesAgreement) { state ->
            state.runIfVisible {
                showDialogPreDefinedCategoriesAgreement()
            }
        }

        // Excluded categories are reduced to a set of ids, so duplicates collapse; ids 4, 4 and 7
        // become {4, 7}. The deleteSrcItems flag is passed along with them.
        subscribe(_viewModel.showSelectDestinationCategoryPopupDialog) { stateResponse ->
            stateResponse.runIfVisible { info ->
                info.excludedCategories.map { Category ->
                    Category.id
                }.toSet().also {
                    _mainActivity.showSelectDestinationCategoryPopupDialog(it, info.deleteSrcItems)
                }
            }
        }

        // The confirmation prompts react to acted states and pass the operation details back to
        // the activity to ask the user again.
        subscribe(_viewModel.askAgainAboutMovingRecords) { stateResponse ->
            stateResponse.runIfActed { info ->
                _mainActivity.askAgainAboutMovingRecords(info)
            }
        }
        subscribe(_viewModel.askAgainAboutCopyingRecords) { stateResponse ->
            stateResponse.runIfActed { info ->
                _mainActivity.askAgainAboutCopyingRecords(info)
            }
        }

        // The category-deletion stream is answered by the activity's askAgainAboutDeletingRecords.
        subscribe(_viewModel.askAgainAboutDeletingCategories) { stateResponse ->
            stateResponse.runIfActed { info ->
                _mainActivity.askAgainAboutDeletingRecords(info)
            }
        }

        subscribe(_viewModel.askAgainAboutDeletingRandomRecords) { stateResponse ->
            stateResponse.runIfActed { info ->
                _mainActivity.askAgainAboutDeletingRandomRecords(info)
            }
        }

        // Each error stream is tagged with its DataTransferType, so one activity method can show
        // the error for all five operations.
        subscribe(_viewModel.showCopyCategoriesErrorDialog) { state ->
            state.runIfVisible {
                _mainActivity.showDataTransferringErrorDialog(MainActivity.DataTransferType.COPY_CATEGORIES)
            }
        }
        subscribe(_viewModel.showMoveCategoriesErrorDialog) { state ->
            state.runIfVisible {
                _mainActivity.showDataTransferringErrorDialog(MainActivity.DataTransferType.MOVE_CATEGORIES)
            }
        }
        subscribe(_viewModel.showDeleteCategoriesErrorDialog) { state ->
            state.runIfVisible {
                _mainActivity.showDataTransferringErrorDialog(MainActivity.DataTransferType.DELETE_CATEGORIES)
            }
        }
        subscribe(_viewModel.showDeleteRandomRecordsErrorDialog) { state ->
            state.runIfVisible {
                _mainActivity.showDataTransferringErrorDialog(MainActivity.DataTransferType.DELETE_RANDOM_RECORDS)
            }
        }
        subscribe(_viewModel.showAutoBackupErrorDialog) { state ->
            state.runIfVisible {
                _mainActivity.showDataTransferringErrorDialog(MainActivity.DataTransferType.AUTO_BACKUP)
            }
        }

        // Copy and move both end in updateAfterDataModifications. The two deletion streams use
        // their own refresh methods.
        subscribe(_viewModel.actAfterCopyCategories) { state ->
            state.runIfActed {
                _mainActivity.updateAfterDataModifications()
            }
        }
        subscribe(_viewModel.actAfterMoveCategories) { state ->
            state.runIfActed {
                _mainActivity.updateAfterDataModifications()
            }
        }
        subscribe(_viewModel.actAfterDeleteCategories) { state ->
            state.runIfActed {
                _mainActivity.updateAfterDataDeletion()
            }
        }
        subscribe(_viewModel.actAfterDeleteRandomRecords) { state ->
            state.runIfActed {
                _mainActivity.updateAfterRandomRecordsDeletion()
            }
        }

        // Progress updates use the same DataTransferType keys as the error dialogs, so each one
        // reaches the dialog of its own operation.
        subscribe(_viewModel.updateMoveProgressDialog) { state ->
            state.runIfActed { data ->
                _mainActivity.updateProgressDialog(
                    dialogName = MainActivity.DataTransferType.MOVE_CATEGORIES,
                    dataTransferProgress = data
                )
            }
        }
        subscribe(_viewModel.updateCopyProgressDialog) { state ->
            state.runIfActed { data ->
                _mainActivity.updateProgressDialog(
                    dialogName = MainActivity.DataTransferType.COPY_CATEGORIES,
                    dataTransferProgress = data
                )
            }
        }
        subscribe(_viewModel.updateDeleteProgressDialog) { state ->
            state.runIfActed { data ->
                _mainActivity.updateProgressDialog(
                    dialogName = MainActivity.DataTransferType.DELETE_CATEGORIES,
                    dataTransferProgress = data
                )
            }
        }
        subscribe(_viewModel.updateRandomRecordsDeleteProgressDialog) { state ->
            state.runIfActed { data ->
                _mainActivity.updateProgressDialog(
                    dialogName = MainActivity.DataTransferType.DELETE_RANDOM_RECORDS,
                    dataTransferProgress = data
                )
            }
        }
        subscribe(_viewModel.updateAutoBackupProgressDialog) { state ->
            state.runIfActed { data ->
                _mainActivity.updateProgressDialog(
                    dialogName = MainActivity.DataTransferType.AUTO_BACKUP,
                    dataTransferProgress = data
                )
            }
        }

        // LikeUsHelper receives the activity itself as its context.
        subscribe(_viewModel.writeFeedbackEmail) {
            it.runIfActed {
                LikeUsHelper.runFeedback(_mainActivity)
            }
        }

        // The emitted category id is navigated to, with false as the second argument.
        subscribe(_viewModel.navigateToCategory) {
            it.runIfActed { categoryId ->
                _mainActivity.runCategoryNavigation(categoryId, false)
            }
        }

        subscribe(_viewModel.clearLongItemSelection) {
            it.runIfActed { _mainActivity.clearSelectedItems() }
        }

        subscribe(_viewModel.showDialogAutoPlayerInBackgroundMode) { state ->
            state.runIfVisible {
                _mainActivity.showDialogAutoPlayerInBackgroundMode()
            }
        }

        subscribe(_viewModel.showDialogUnlockGoogleSheetImportFeature) { state ->
            state.runIfVisible {
                _mainActivity.showDialogUnlockPremiumFeature()
            }
        }

        // The import, Google Sheet and export sections register into the same helper container, so
        // detaching clears them along with the rest.
        assignImportSection()
        assignGoogleSheetImportSection()
        assignExportSection()

        // This is the only observer that reacts to both visible and hidden states, so a single
        // stream both opens and closes the progress dialog.
        subscribe(_viewModel.progressDialog) { state ->
            state.runIfVisible {
                _mainActivity.showProgressDialog()
            }
            state.runIfHidden {
                _mainActivity.hideProgressDialog()
            }
        }

    }

    /**
     * Clears only the helper container; _disposables is cleared separately in detachObservers.
     */
    private fun clearDisposable() {
        _stateDisposable.clear()
    }


    /**
     * Shared by onStop and onDestroy. Both containers are cleared, so nothing from the last attach
     * stays subscribed.
     */
    private fun detachObservers() {
        _disposables.clear()
        clearDisposable()
    }

    /**
     * Asks whether to download the default categories. Download and Cancel are reported to the
     * view model, and the agreement checkbox is added only when the flag is true.
     */
    private fun showDialogDoYouNeedDefaultCategories(showAcceptAgreementCheckbox: Boolean) {
        val acceptCheckboxMessage = localizer.getString(R.string.accept_agreement_checkbox)
        val linkText = localizer.getString(R.string.accept_agreement_checkbox_link_text)
        // Builds the checkbox label as the localized text, then " (", then a clickable link, then
        // ")". Tapping the link notifies the view model.
        val message = SpannableStringBuilder().append(acceptCheckboxMessage)
            .append(" (")
            .append(
                SpannableHelper.clickableText(linkText) {
                    _viewModel.onReadPredefinedAgreementLinkPressed()
                }
            ).append(")")

        // The dialog width is capped by a dimension resource that ResourceHelper reads as a float.
        SyladexPopupDialog.Builder(_mainActivity)
            .content(localizer.getStringFromHtml(R.string.dialog_do_you_need_default_categories))
            .restrictWidth(
                with(ResourceHelper) { _mainActivity.getTypedValue(R.dimen.popupImageGalleryDialogSize) }.float
            )
            .positiveButtonText(localizer.getString(R.string.dialog_download_button))
            .negativeButtonText(localizer.getString(R.string.dialog_cancel_button))
            .setCancelable(true)

            .apply {
                // The label is built in every case, but it is attached only in this branch, and
                // link handling is enabled with it so the clickable span responds.
                if (showAcceptAgreementCheckbox) {
                    supportCheckBoxAutoLink(true)
                        .acceptCheckBox(message)
                }
            }
            .onPositive {
                _viewModel.onDoYouNeedDefaultCategoriesOkPressed()
            }
            .onNegative {
                _viewModel.onDoYouNeedDefaultCategoriesCancelPressed()
            }
            .build()
            .show()
    }

    /**
     * Shows the predefined-categories agreement text with a single OK button. The !! throws
     * NullPointerException if the provider returns no text for that agreement type.
     */
    private fun showDialogPreDefinedCategoriesAgreement() {
        val agreementTypeStringProvider = AndroidAgreementTypeStringProvider(localizer)
        SyladexPopupDialog.Builder(_mainActivity)
            .content(
                message = agreementTypeStringProvider.getAgreementText(
                    AgreementType.PREDEFINED_CATEGORIES_AGREEMENT
                )!!
            )
            .restrictWidth(
                with(ResourceHelper) { _mainActivity.getTypedValue(R.dimen.fragmentPopupDialogSize) }.float
            )
            .positiveButtonText(localizer.getString(R.string.dialog_ok_button))
            .setCancelable(true)
            .smallFont(true)
            .onPositive { }
            .show()
    }

    /**
     * Wraps a ViewState subscription on the activity's lifecycleScope and stores it in
     * _stateDisposable so detachObservers can release it.
     */
    private fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        _stateDisposable.add(viewState.subscribe({ onUpdate(it) }, _mainActivity.lifecycleScope))
    }

    /**
     * Must run before onStart, because attachObservers reads the view model.
     */
    fun onCreate(viewModel: MainViewModel) {
        _viewModel = viewModel
    }

    /**
     * Releases all subscriptions when the activity is destroyed.
     */
    fun onDestroy() {
        detachObservers()
    }

    /**
     * Attaches every observer each time the activity becomes visible.
     */
    fun onStart() {
        attachObservers()
    }

    /**
     * Detaches everything, so a later onStart can attach again without leaving earlier
     * subscriptions behind.
     */
    fun onStop() {
        detachObservers()
    }
}
