/*
 * Backs an import-options bottom sheet. onStart publishes the available import sources, and each
 * press either writes the chosen option into shared UI state and closes, or first shows a dialog.
 * Local import is always direct, while remote and Google Sheets import need premium; free users
 * instead get a prompt that can open the premium dialog. For premium users, remote import shows a
 * requirements dialog until its hint is marked displayed, which happens only when OK is pressed
 * with the checkbox set. onInit subscribes to purchase signals, so a paid purchase closes the
 * sheet.
 */
package com.syladex.fc.presentation.bottom_sheets.imports

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import kotlinx.coroutines.CoroutineScope

class ImportOptionsViewModel(
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _visibilityControlsProvider: VisibilityControlsProvider,
    private val _billingService: BillingService,
    private val _uiStatesProvider: UiStatesProvider,
    private val _remoteLinksConfig: RemoteLinksConfig,
    private val _hintManager: HintManager,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {
    /**
     * Published on each onStart; when the list is empty, the sheet is asked to close instead.
     */
    val importOptions = ViewState<List<ImportOptionsType>>(scope)
    val showRemotePathRequirementsDialog : VisibleState = VisibleState(scope)
    val showPremiumImportWithRemote = VisibleState(scope)
    val showPremiumImportGoogleSheets = VisibleState(scope)
    val showPremiumDialog = VisibleState(scope)
    val closeSignal = ActionState(scope)

    override fun onReset() = Unit

    override fun onInit() {
        subscribe(_purchaseDialogModel.purchaseSignalType) { onPurchaseSignal(it) }
    }

    fun onStart() {
        val importOptionsList = collectImportOptions()
        if (importOptionsList.isNotEmpty()) {
            importOptions.update(importOptionsList)
        } else {
            closeSignal.act()
        }
    }

    /**
     * Skips the option dispatch but takes the same path as pressing ImportLocal.
     */
    fun onImportLocallyPressed() {
        updateUiStateAndClose(ImportOptionsType.ImportLocal)
    }

    fun onImportOptionPressed(option: ImportOptionsType) {
        when (option) {
            ImportOptionsType.ImportLocal -> updateUiStateAndClose(option)
            ImportOptionsType.ImportWithRemote -> onImportWithRemote()
            ImportOptionsType.ImportGoogleSheets -> onImportGoogleSheet()
        }
    }

    /**
     * The remote import goes ahead whether or not the box is checked; the checkbox only decides
     * whether the dialog appears again next time.
     */
    fun onShowRemotePathRequirementsOkPressed(
        notShowAnyMoreIsChecked: Boolean,
    ) {
        if (notShowAnyMoreIsChecked) {
            _hintManager.setDisplayed(HintManager.Types.HINT_IMPORT_REMOTE_PROVIDERS, true)
        }
        updateUiStateAndClose(ImportOptionsType.ImportWithRemote)
    }

    fun onShowPremiumImportWithRemotePressed() {
        showPremiumDialog.show()
    }

    fun onShowPremiumImportGoogleSheetsPressed() {
        showPremiumDialog.show()
    }

    fun onCreate() = init()

    fun onDestroy() = reset()

    /**
     * Any non-FREE purchase, such as one made from the premium dialog, closes the sheet.
     */
    private fun onPurchaseSignal(purchaseItem: PurchaseDurationType) {
        if (purchaseItem != PurchaseDurationType.FREE) {
            closeSignal.act()
        }
    }

    /**
     * The premium check comes first, so a free user sees the premium prompt even if the hint was
     * never shown; for a premium user, the hint flag chooses between the requirements dialog and
     * importing at once.
     */
    private fun onImportWithRemote() {
        if (_billingService.isPremium()) {
            if (!_hintManager.isDisplayed(HintManager.Types.HINT_IMPORT_REMOTE_PROVIDERS)) {
                showRemotePathRequirementsDialog.show()
            } else {
                updateUiStateAndClose(ImportOptionsType.ImportWithRemote)
            }
        } else {
            showPremiumImportWithRemote.show()
        }
    }

    private fun onImportGoogleSheet() {
        if (_billingService.isPremium()) {
            updateUiStateAndClose(ImportOptionsType.ImportGoogleSheets)
        } else {
            showPremiumImportGoogleSheets.show()
        }
    }

    /**
     * ImportLocal and ImportWithRemote are always listed, and ImportGoogleSheets is appended only
     * when its visibility flag is on; for example, with the flag off the list is [ImportLocal,
     * ImportWithRemote].
     */
    private fun collectImportOptions(): List<ImportOptionsType> = ArrayList<ImportOptionsType>().apply {
        add(ImportOptionsType.ImportLocal)
        add(ImportOptionsType.ImportWithRemote)
        if (_visibilityControlsProvider.isShowGoogleSheetImport()) add(ImportOptionsType.ImportGoogleSheets)
    }

    /**
     * The choice is written to the shared import state before close is signalled, so the chosen
     * option is already in place when the close signal fires.
     */
    private fun updateUiStateAndClose(option: ImportOptionsType) {
        _uiStatesProvider.importCategoriesUiStates.importCategories.value = option
        closeSignal.act()
    }
}
