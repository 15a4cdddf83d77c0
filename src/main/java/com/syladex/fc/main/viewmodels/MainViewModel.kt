/*
 * Runs the main screen: it turns user actions into model signals, background worker jobs and
 * service calls, and publishes the results as observable states for the view. Move, copy and
 * delete jobs run through DataManipulationManager workers, whose listeners feed per-operation
 * progress, after-action and error states. Move and copy take several steps: pick sources, pick a
 * destination, confirm the record count, then run the worker. The selections shared between those
 * steps live in private fields that onStop and onReset clear. Import (from a file or a Google
 * Sheet), export to a picked folder, predefined categories, the sync menu item and the
 * notification prompt are the other flows.
 */
package com.syladex.fc.main.viewmodels

import U2.ErrorDetails
import app.util2.Logger
import U2.OperationResult
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.VersionRestrictionsService
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.data.FileInformation
import com.syladex.fc.data.TransferCommonHelper
import com.syladex.fc.data.TransferMode
import com.syladex.fc.data.gdrive.GoogleSheetInfo
import com.syladex.fc.data.gdrive.GoogleSheetsGoogleDriveWrapper
import com.syladex.fc.data.gdrive.signers.GoogleSheetsSigner
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.path.FileType
import com.syladex.fc.data.transfer.ImportInput
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.dialogfragments.models.UserCategoryModel
import com.syladex.fc.dialogs.info.ProgressDialogInfo
import com.syladex.fc.domain.enums.FilePickerType
import com.syladex.fc.domain.enums.InternetLinkType
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.value_objects.input_infos.ExportCategoriesInputInfo
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.infrastructure.enums.ImportErrorType
import com.syladex.fc.infrastructure.enums.ImportResultType
import com.syladex.fc.infrastructure.value_objects.ImportResultInfo
import com.syladex.fc.main.data_manipulation.listeners.WorkerListener
import com.syladex.fc.main.data_manipulation.managers.DataManipulationManager
import com.syladex.fc.main.intents.copy.CopyCategoriesDataIntent
import com.syladex.fc.main.intents.delete.DeleteCategoriesDataIntent
import com.syladex.fc.main.intents.delete.DeleteRandomRecordsDataIntent
import com.syladex.fc.main.intents.move.MoveCategoriesDataIntent
import com.syladex.fc.main.models.MainModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.models.TemplateDatabaseModel
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import com.syladex.fc.mvp.providers.services.ServicesProvider
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.mvp.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.mvp.states.replayed.ReplayedVisibleState
import com.syladex.fc.preferences.HintManager
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult
import com.syladex.fc.reminders.ReminderModel
import com.syladex.fc.updates.enums.AppVersion
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import z2.LanguageCode
import z2.LanguagePosition
import z2.toLanguageCode

/**
 * Takes every collaborator through the constructor and keeps each one in a private field.
 * systemIntegrationService may be null, and then the link-opening handlers do nothing. Every state
 * below is built with _scope, which is inherited from ViewModel, so state delivery follows that
 * scope.
 */
class MainViewModel(
    mainModel: MainModel,
    serviceProvider: ServicesProvider,
    userCategoryModel: UserCategoryModel,
    templateDatabaseModel: TemplateDatabaseModel,
    databaseModel: DatabaseModel,
    reminderModel: ReminderModel,
    googleSigner: GoogleSigner,
    googleSheetsSigner: GoogleSheetsSigner,
    useCasesProvider: UseCasesProvider,
    hintManager: HintManager,
    agreementManager: AgreementManager,
    versionRestrictionsService: VersionRestrictionsService,
    appPropertiesRepository: AppPropertiesRepository,
    preferenceParams: PreferenceParams,
    languageRepository: LanguageRepository,
    log: Logger,
    billingService: BillingService,
    dataManipulatorManager: DataManipulationManager,
    systemPolicyService: SystemPolicyService,
    systemIntegrationService: SystemIntegrationService?,
    purchaseDialogModel: PurchaseDialogModel,
    uriResolver: UriResolver,
    uiStatesProvider: UiStatesProvider,
    systemEnvironment: SystemEnvironment,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {
    /**
     * Payload for the destination picker: the categories the user must not pick, and whether the
     * job is a move (true) or a copy (false).
     */
    data class SelectDestinationCategoryInfo(
        val excludedCategories: List<IBase>,
        val deleteSrcItems: Boolean,
    )

    /**
     * Payload for the sync menu item: show is true only when a last backup date is known, and then
     * lastBackupDate carries it.
     */
    data class SynchronizationDescriptionInfo(
        val show: Boolean,
        val lastBackupDate: Date? = null,
    )

    /**
     * Key under which every worker listener is registered in onInit and removed in onReset; both
     * must use the same value or the removal misses.
     */
    private val _className = MainViewModel::class.java.simpleName
    private val _mainModel = mainModel
    private val _serviceProvider = serviceProvider
    private val _userCategoryModel = userCategoryModel
    private val _templateDatabaseModel = templateDatabaseModel
    private val _databaseModel = databaseModel
    private val _hintManager = hintManager
    private val _agreementManager = agreementManager
    private val _versionRestrictionsService = versionRestrictionsService
    private val _appPropertiesRepository = appPropertiesRepository
    private val _reminderModel = reminderModel
    private val _billingService = billingService
    private val _systemPolicyService = systemPolicyService
    private val _systemNavigatorService = systemIntegrationService
    private val _preferenceParams = preferenceParams
    private val _languageRepository = languageRepository
    private val _log = log
    private val _purchaseDialogModel = purchaseDialogModel
    private val _googleSigner = googleSigner
    private val _googleSheetsSigner = googleSheetsSigner
    private val _useCasesProvider = useCasesProvider
    private val _dataManipulatorManager =
        dataManipulatorManager

    private val _uriResolver = uriResolver
    private val _uiStatesProvider = uiStatesProvider
    private val _osService = systemEnvironment

    /**
     * Destination for move or copy, resolved by onSrcCategorySelected. While it is null, moveWords
     * and copyWords do nothing.
     */
    private var _dstCategory: IBase? = null
    /**
     * True for a move and false for a copy. onSrcCategorySelected reads it to choose which
     * confirmation to ask for.
     */
    private var _deleteSrcItems: Boolean = false
    /**
     * Source categories of the pending move or copy. They are replaced on each press and held
     * until the user confirms or the screen stops.
     */
    private var _selectedSrcCategories: MutableList<IBase> = mutableListOf()
    /**
     * Pending delete selections are kept apart from the move and copy sources so that both flows
     * can be pending at once. They live from the press until the user answers the confirmation.
     */
    private var _selectedForDeletingCategories: MutableList<IBase> = mutableListOf()
    private var _selectedForDeleteRandomRecords: MutableList<IRecord> = mutableListOf()

    /**
     * Emits to the view when the model's loadNewPredefinedCategories signal fires, through the
     * subscription made in onInit.
     */
    public val loadPredefinedCategories = SignalProperty<MainModel.PredefinedCategoriesInformation>(
        _scope
    )
    public val showSelectDestinationCategoryPopupDialog =
        ExtendedVisibleState<SelectDestinationCategoryInfo>(_scope)

    /**
     * One progress state per worker job. Each one is passed to the matching lazy listener below,
     * which is the only writer shown here.
     */
    public val updateMoveProgressDialog =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    public val updateCopyProgressDialog =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    public val updateDeleteProgressDialog =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    public val updateRandomRecordsDeleteProgressDialog =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    public val updateAutoBackupProgressDialog =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)

    /**
     * Each confirmation carries a record count: a category sum for move, copy and delete, or the
     * record list size for random-record deletion.
     */
    public val askAgainAboutMovingRecords = ExtendedActionState<Int>(_scope)
    public val askAgainAboutCopyingRecords = ExtendedActionState<Int>(_scope)
    public val askAgainAboutDeletingCategories = ExtendedActionState<Int>(_scope)
    public val askAgainAboutDeletingRandomRecords = ExtendedActionState<Int>(_scope)

    /**
     * Error dialogs raised by the worker listeners. Each one is hidden by its matching
     * on...ErrorDialogPressed handler.
     */
    public val showCopyCategoriesErrorDialog = ReplayedVisibleState(_scope)
    public val showMoveCategoriesErrorDialog = ReplayedVisibleState(_scope)
    public val showDeleteCategoriesErrorDialog = ReplayedVisibleState(_scope)
    public val showDeleteRandomRecordsErrorDialog = ReplayedVisibleState(_scope)

    public val showAutoBackupErrorDialog = ReplayedVisibleState(_scope)

    /**
     * After-actions fired by the worker listeners, and again by the error-dialog handlers once the
     * user dismisses the error.
     */
    public val actAfterCopyCategories = ActionState(_scope)
    public val actAfterMoveCategories = ActionState(_scope)
    public val actAfterDeleteCategories = ActionState(_scope)
    public val actAfterDeleteRandomRecords = ActionState(_scope)

    public val writeFeedbackEmail = ActionState(_scope)

    public val dialogImportInstructions = VisibleState(_scope)
    /**
     * Shows import results, and also errors from the export folder picker in askWritablePath.
     */
    public val toastImportDialog = ExtendedVisibleState<OperationResult<*>>(_scope)

    public val dialogSelectGoogleSheet = VisibleState(_scope)
    public val toastGoogleSheetImportDialog =
        ExtendedVisibleState<OperationResult<*>>(_scope)

    public val progressDialog = VisibleState(_scope)

    public val dialogExportInstructions = VisibleState(_scope)
    public val dialogSAFWarning = VisibleState(_scope)
    public val dialogExport = VisibleState(_scope)
    public val toastExportDialog = ExtendedVisibleState<OperationResult<*>>(_scope)

    /**
     * Carries the one imported category id when a file or sheet import creates exactly one
     * category.
     */
    public val navigateToCategory = ExtendedActionState<Int>(_scope)

    public val clearLongItemSelection = ActionState(_scope)

    /**
     * Signalled each time the user category model reports that a category was created.
     */
    public val updateAfterCategoryCreation = SimpleSignalProperty(_scope)

    public val runExtendedPurchaseFlow =
        ExtendedActionState<PurchaseDurationType>(_scope)

    public val showDialogDoYouNeedDefaultCategories = ExtendedVisibleState<Boolean>(_scope)
    public val showDialogPreDefinedCategoriesAgreement = VisibleState(_scope)
    public val showDialogPredefinedCategoriesLoaded = SimpleSignalProperty(_scope)

    public val updateSynchronizationDescriptionItem =
        ExtendedActionState<SynchronizationDescriptionInfo>(_scope)

    /**
     * Each lazy listener bundles the progress, after-action and error states of one operation. It
     * is built on first access, which happens in onInit.
     */
    private val _copyCategoriesWorkerListener: WorkerListener by lazy {
        MainViewModelWorkerListener(
            updateCopyProgressDialog,
            actAfterCopyCategories,
            showCopyCategoriesErrorDialog
        )
    }

    private val _moveCategoriesWorkerListener: WorkerListener by lazy {
        MainViewModelWorkerListener(
            updateMoveProgressDialog,
            actAfterMoveCategories,
            showMoveCategoriesErrorDialog
        )
    }

    private val _deleteCategoriesWorkerListener: WorkerListener by lazy {
        MainViewModelWorkerListener(
            updateDeleteProgressDialog,
            actAfterDeleteCategories,
            showDeleteCategoriesErrorDialog
        )
    }

    private val _deleteRandomRecordsWorkerListener: WorkerListener by lazy {
        MainViewModelWorkerListener(
            updateRandomRecordsDeleteProgressDialog,
            actAfterDeleteRandomRecords,
            showDeleteRandomRecordsErrorDialog
        )
    }

    /**
     * Auto-backup passes no after-action and sends its errors to showAutoBackupErrorDialog.
     */
    private val _autoBackupWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateAutoBackupProgressDialog,
            null,
            showAutoBackupErrorDialog
        )
    }

    val showDialogAutoPlayerInBackgroundMode = VisibleState(_scope)

    public val showDialogUnlockGoogleSheetImportFeature = VisibleState(_scope)

    /**
     * Registers one listener per worker under _className, then subscribes to model and UI-state
     * streams. The subscriptions made through _disposables and subscribe route predefined-category
     * loads, category creation, purchase choices, export dialog results and sheet selections into
     * this class.
     */
    override fun onInit() {
        _dataManipulatorManager.copyCategories.registerListener(
            _className,
            _copyCategoriesWorkerListener
        )
        _dataManipulatorManager.moveCategories.registerListener(
            _className,
            _moveCategoriesWorkerListener
        )
        _dataManipulatorManager.deleteCategories.registerListener(
            _className,
            _deleteCategoriesWorkerListener
        )
        _dataManipulatorManager.deleteRandomRecords.registerListener(
            _className,
            _deleteRandomRecordsWorkerListener
        )
        _dataManipulatorManager.autoBackup.registerListener(
            _className,
            _autoBackupWorkerListener
        )
        // Closes the loop started by loadPredefinedCategories: the model signal sent there comes
        // back here and is forwarded to the view's loadPredefinedCategories state.
        _disposables.add(
            _mainModel.loadNewPredefinedCategories
                .subscribe(
                    this::loadNewPredefinedCategories,
                    _scope
                )
        )
        _disposables.add(
            _userCategoryModel.afterUserCategoryCreation
                .subscribe(
                    { updateAfterCategoryCreation.signal() },
                    _scope
                )
        )
        // FREE choices start no purchase flow; any other duration does.
        subscribe(
            _purchaseDialogModel.purchaseSignalType
        ) { durationType ->
            if (durationType != PurchaseDurationType.FREE) {
                // Passes the model's current value rather than the lambda argument. The private
                // runExtendedPurchaseFlow ignores a null value.
                runExtendedPurchaseFlow(_purchaseDialogModel.purchaseSignalType.value)
            }
        }
        // Each export dialog result starts an export in a new coroutine, through
        // onExportCategoriesDialogResult.
        subscribe(
            _uiStatesProvider.exportCategoriesUiStates.exportCategoriesResult
        ) { exportCategoriesResult ->
            onExportCategoriesDialogResult(exportCategoriesResult)
        }
        subscribe(
            _uiStatesProvider.googleSheetUiStates.selectedGoogleSheetResult
        ) { result ->
            onGoogleSheetSelection(result)
        }
    }

    /**
     * Removes the listeners by the same key they were registered under and drops the pending move
     * or copy selection.
     */
    override fun onReset() {
        _dataManipulatorManager.copyCategories.removeListener(
            _className
        )
        _dataManipulatorManager.moveCategories.removeListener(
            _className
        )
        _dataManipulatorManager.deleteCategories.removeListener(
            _className
        )
        _dataManipulatorManager.deleteRandomRecords.removeListener(
            _className
        )
        _dataManipulatorManager.autoBackup.removeListener(
            _className
        )
        _selectedSrcCategories.clear()
        _dstCategory = null
        _deleteSrcItems = false
    }

    fun onCreate() {
        init()
    }

    /**
     * AUTO_PLAYER_GOES_INTO_BACKGROUND works as a one-shot flag: when it is set, the dialog shows
     * once and the flag is cleared, so later starts skip it until it is set again.
     */
    fun onStart() {
        if (_preferenceParams.getParam(
                PreferenceParams.Types.AUTO_PLAYER_GOES_INTO_BACKGROUND,
                false
            )
        ) {
            showDialogAutoPlayerInBackgroundMode.show()
            _preferenceParams.setParam(
                PreferenceParams.Types.AUTO_PLAYER_GOES_INTO_BACKGROUND,
                false
            )
        }
    }

    /**
     * Drops the pending move or copy, so a confirmation answered after a stop finds empty sources
     * and runs no worker.
     */
    fun onStop() {
        _selectedSrcCategories.clear()
        _dstCategory = null
        _deleteSrcItems = false
    }

    fun onDestroy() {
        reset()
    }

    /**
     * The only entry to the notification-permission prompt shown here.
     */
    fun onExtraInteraction() {
        checkNotificationPermission()
    }

    fun onAddNewUserCategory() {
        val languagePair = _languageRepository.getLanguagePair()
        _mainModel.addNewUserCategorySignal.signal(languagePair)
    }

    /**
     * Uses the same two checks as onAddPredefinedCategories: a new language must be allowed, and
     * the template database must hold both languages of the current pair. If either fails, it
     * returns false.
     */
    fun isAddPredefinedCategoriesButtonVisible(): Boolean {
        if (_versionRestrictionsService.canAddNewLanguage()) {
            val languagePair = _languageRepository.getLanguagePair()
            return _templateDatabaseModel.containLanguages(
                languagePair.getLanguage(LanguagePosition.FIRST).toLanguageCode(),
                languagePair.getLanguage(LanguagePosition.SECOND).toLanguageCode()
            )
        }
        return false
    }

    /**
     * Shows the confirmation only when both checks pass; otherwise it returns quietly.
     */
    fun onAddPredefinedCategories() {
        if (_versionRestrictionsService.canAddNewLanguage()) {
            val languagePair = _languageRepository.getLanguagePair()
            if (_templateDatabaseModel.containLanguages(
                    languagePair.getLanguage(LanguagePosition.FIRST).toLanguageCode(),
                    languagePair.getLanguage(LanguagePosition.SECOND).toLanguageCode()
                )
            ) {
                // The dialog gets true while the predefined-categories agreement is still
                // unaccepted, so the view can ask for it as well.
                val isNeedShowQualityContentAgreement =
                    !_agreementManager.isAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT)
                showDialogDoYouNeedDefaultCategories.show(isNeedShowQualityContentAgreement)
            }
        }
    }

    fun onReadPredefinedAgreementLinkPressed() {
        showDialogPreDefinedCategoriesAgreement.show()
    }

    /**
     * Loads categories for the current language pair, read again at the moment of confirmation.
     */
    fun onDoYouNeedDefaultCategoriesOkPressed() {
        val languagePair = _languageRepository.getLanguagePair()
        loadPredefinedCategories(
            languagePair.getLanguage(LanguagePosition.FIRST).toLanguageCode(),
            languagePair.getLanguage(LanguagePosition.SECOND).toLanguageCode()
        )
    }

    fun onDoYouNeedDefaultCategoriesCancelPressed() {
    }

    fun isPremiumVersion(): Boolean {
        return _billingService.isPremium
    }

    /**
     * The coroutine stores the selection before it shows any dialog, because exportCategories
     * later reads it from exportCategoriesUiStates once the user confirms the file dialog.
     */
    fun onStartExport(exportCategories: List<IBase>) {
        _scope.launch {
            _uiStatesProvider.exportCategoriesUiStates.exportCategories.setValueSync(
                exportCategories
            )
            // When the user earlier opted out of the instructions, it goes straight to the
            // folder-picker step (showSAFWarningDialog). Otherwise it shows the instructions
            // first, and onExportInstructionOkPressed continues from there.
            if (_preferenceParams.getParam(
                    PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER,
                    false
                )
            ) {
                showSAFWarningDialog()
            } else {
                dialogExportInstructions.show()
            }
        }
    }

    /**
     * Answer to the copy confirmation. Cancelling clears only the destination; the sources stay
     * until the next press or a stop.
     */
    fun onCopyingCategoriesPressed(isCopy: Boolean) {
        if (isCopy) {
            copyWords()
        } else {
            _dstCategory = null
        }
    }

    /**
     * Dismissing the error runs the same after-action as a finished job, and sends feedback only
     * if the user asked for it.
     */
    fun onMoveCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showMoveCategoriesErrorDialog.hide()
        actAfterMoveCategories.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * Starts a move: it stores the sources, marks the job as a move and opens the destination
     * picker. An empty selection does nothing.
     */
    fun onMoveCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.isNotEmpty()) {
            _selectedSrcCategories.clear()
            _selectedSrcCategories.addAll(selectedItems)
            _deleteSrcItems = true
            // The picker gets its own copy of the list, so clearing _selectedSrcCategories later
            // does not change what the dialog holds.
            val excludedCategories = mutableListOf<IBase>()
            excludedCategories.addAll(_selectedSrcCategories)
            showSelectDestinationCategoryPopupDialog.show(
                SelectDestinationCategoryInfo(
                    excludedCategories,
                    _deleteSrcItems
                )
            )
        }
    }

    fun onMovingCategoriesPressed(isMove: Boolean) {
        if (isMove) {
            moveWords()
        } else {
            _dstCategory = null
        }
    }

    fun onCopyCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showCopyCategoriesErrorDialog.hide()
        actAfterCopyCategories.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * Same as onMoveCategoriesPressed, except that _deleteSrcItems is false, so the confirmation
     * asked later is the copy one.
     */
    fun onCopyCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.isNotEmpty()) {
            _selectedSrcCategories.clear()
            _selectedSrcCategories.addAll(selectedItems)
            _deleteSrcItems = false
            val excludedCategories = mutableListOf<IBase>()
            excludedCategories.addAll(_selectedSrcCategories)
            showSelectDestinationCategoryPopupDialog.show(
                SelectDestinationCategoryInfo(
                    excludedCategories,
                    _deleteSrcItems
                )
            )
        }
    }

    fun onDeleteCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showDeleteCategoriesErrorDialog.hide()
        actAfterDeleteCategories.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * Stores the categories to delete and asks for confirmation with the total record count. An
     * empty selection does nothing.
     */
    fun onDeleteCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.isNotEmpty()) {
            _selectedForDeletingCategories.clear()
            _selectedForDeletingCategories.addAll(selectedItems)
            // Sums getRecordSize(true) over the selection; for example, categories with 12 and 8
            // records give a count of 20.
            var count = 0
            selectedItems.forEach { base ->
                count += base.getRecordSize(true)
            }
            askAgainAboutDeletingCategories.act(count)
        }
    }

    /**
     * Confirming hands the stored selection to the delete worker; cancelling forgets it.
     */
    fun onDeletionCategoriesPressed(isDelete: Boolean) {
        if (isDelete) {
            deleteWords()
        } else {
            _selectedForDeletingCategories.clear()
        }
    }

    fun onDeleteRandomRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showDeleteRandomRecordsErrorDialog.hide()
        actAfterDeleteRandomRecords.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * The confirmation count is simply the number of selected records; for example, 3 records give
     * 3.
     */
    fun onDeleteRandomRecordsPressed(selectedRecords: List<IRecord>) {
        if (selectedRecords.isNotEmpty()) {
            _selectedForDeleteRandomRecords.clear()
            _selectedForDeleteRandomRecords.addAll(selectedRecords)
            askAgainAboutDeletingRandomRecords.act(selectedRecords.size)
        }
    }

    fun onDeletionRandomRecordsPressed(isDelete: Boolean) {
        if (isDelete) {
            deleteRandomWords()
        } else {
            _selectedForDeleteRandomRecords.clear()
        }
    }

    /**
     * Auto-backup has no after-action to run, so this only hides the dialog and may send feedback.
     */
    fun onAutoBackupErrorDialogPressed(isWriteEmail: Boolean) {
        showAutoBackupErrorDialog.hide()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * Skips the instructions when NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER is true; otherwise
     * onImportInstructionOkPressed continues the import.
     */
    fun onStartImport() {
        if (!_preferenceParams.getParam(
                PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER,
                false
            )
        ) {
            dialogImportInstructions.show()
        } else {
            startImport()
        }
    }

    /**
     * Stores the user's opt-out before the import starts, so the next onStartImport reads the new
     * value.
     */
    fun onImportInstructionOkPressed(notShowInTheFuture: Boolean) {
        _preferenceParams.setParam(
            PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER,
            notShowInTheFuture
        )
        startImport()
    }

    /**
     * Stores the opt-out, then continues to the folder-picker step, which may skip its own
     * warning.
     */
    fun onExportInstructionOkPressed(notShowInTheFuture: Boolean) {
        _preferenceParams.setParam(
            PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER,
            notShowInTheFuture
        )
        showSAFWarningDialog()
    }

    /**
     * Marks the warning hint as displayed or not, following the checkbox, then opens the folder
     * picker.
     */
    fun onSAWWarningDialogOkPressed(notShowInTheFuture: Boolean) {
        _hintManager.setDisplayed(
            HintManager.Types.SHOW_SAF_WARNING_DIALOG,
            notShowInTheFuture
        )
        askWritablePath()
    }

    /**
     * Non-premium users get only the unlock dialog. Premium users go through authorization, then
     * sign-in, then sheet listing, with the progress dialog shown for the whole chain.
     * requestSignIn is false on the first call and true on the single retry made below.
     */
    fun onStartGoogleSheetImport(requestSignIn: Boolean = false) {
        if (_billingService.isPremium) {
            _scope.launch {
                progressDialog.show()
                // Without an authorization request the chain stops silently, after hiding the
                // progress dialog.
                val authorizationRequestResult = _googleSheetsSigner.getAuthorizationRequest()
                if (authorizationRequestResult !is OperationResult.Success) {
                    progressDialog.hide()
                    return@launch
                }
                val signInResult = _useCasesProvider.remote.googleSignIn.execute(
                    GoogleSignInInputInfo(
                        authorizationRequestResult.value,
                        _googleSheetsSigner.accessType,
                        requestSignIn
                    )
                )
                if (signInResult is OperationResult.Success) {
                    // On success the sheet picker opens. Its choice comes back through
                    // selectedGoogleSheetResult into onGoogleSheetSelection.
                    val googleSheetsResult = _useCasesProvider.remote.getGoogleSheets.execute(null)
                    if (googleSheetsResult is OperationResult.Success) {
                        dialogSelectGoogleSheet.show()
                    }
                    if (googleSheetsResult is OperationResult.Error) {
                        val errorDetails = googleSheetsResult.value
                        when (errorDetails.errorType as GoogleSheetsGoogleDriveWrapper.ErrorType) {
                            GoogleSheetsGoogleDriveWrapper.ErrorType.USER_RECOVERABLE -> {
                                // A recoverable error is retried once with an explicit sign-in request
                                if (!requestSignIn) {
                                    onStartGoogleSheetImport(true)
                                } else {
                                    triggerGoogleSheetError(errorDetails)
                                }
                            }

                            GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL -> {
                                triggerGoogleSheetError(errorDetails)
                            }
                        }
                    }
                }
                // A sign-in failure is logged, with a new exception built from the message when
                // there is no cause, and shown as a sheet-import error toast.
                if (signInResult is OperationResult.Error) {
                    val error = signInResult.value
                    _log.error(
                        error.message,
                        error.cause ?: Exception(error.message)
                    )
                    toastGoogleSheetImportDialog.show(
                        OperationResult.importError(
                            ImportErrorType.ERROR_GOOGLE_SHEET,
                            error.message,
                            error.cause
                        )
                    )
                }
                // Reached after every outcome except a missing authorization request, which
                // returned earlier.
                progressDialog.hide()
            }
        } else {
            showDialogUnlockGoogleSheetImportFeature.show()
        }
    }

    /**
     * Logs the error and shows it as a sheet-import error toast, the same handling as a sign-in
     * failure.
     */
    internal fun triggerGoogleSheetError(error: ErrorDetails) {
        _log.error(
            error.message,
            error.cause ?: Exception(error.message)
        )
        toastGoogleSheetImportDialog.show(
            OperationResult.importError(
                ImportErrorType.ERROR_GOOGLE_SHEET,
                error.message,
                error.cause
            )
        )
    }

    /**
     * Imports one chosen sheet by its file id and name through the sheet import service. Without
     * that service it hides the progress dialog and stops.
     */
    internal suspend fun performGoogleSheetImport(googleSheet: GoogleSheetInfo) {
        progressDialog.show()
        val importService = _serviceProvider.getGoogleSheetImportService() ?: run {
            progressDialog.hide()
            return
        }
        val importResult = importService.import(
            ImportInput.GoogleDrive(
                googleSheet.fileId,
                googleSheet.fileName
            )
        )
        // A null result means no outcome: nothing is shown, and only the progress dialog is
        // hidden.
        if (importResult != null) {
            if (importResult is OperationResult.Success) {
                val info = importResult.value
                when (info.type) {
                    ImportResultType.SUCCESS -> {
                        // Navigation happens only for a single category; for example, ids [7] open
                        // category 7, while [3, 4] only show the success toast.
                        if (info.importedCategoriesIds.size == 1) {
                            navigateToCategory.act(info.importedCategoriesIds[0])
                        }
                        toastGoogleSheetImportDialog.show(
                            OperationResult.importSuccess(
                                ImportResultInfo(ImportResultType.SUCCESS)
                            )
                        )
                    }

                    // A cancelled import shows nothing.
                    ImportResultType.CANCEL -> {}
                }
            }
            if (importResult is OperationResult.Error) {
                val errorDetails = importResult.value
                _log.error(
                    errorDetails.message,
                    errorDetails.cause ?: Exception(errorDetails.message)
                )
                toastGoogleSheetImportDialog.show(
                    OperationResult.errorFromDetails(errorDetails)
                )
            }
        }
        progressDialog.hide()
    }

    /**
     * The link is chosen by type and the system UI language. The handlers for the other link types
     * work the same way.
     */
    fun onJoinUsInFB() {
        val url = _serviceProvider.getInternetLinkProvider().getLink(
            InternetLinkType.FACEBOOK,
            _osService.getUiLanguage().toLanguageCode()
        )
        // When no system integration service was given, the link is not opened.
        _systemNavigatorService?.openLink(url)
    }

    fun onJoinUsInInstagram() {
        val url = _serviceProvider.getInternetLinkProvider().getLink(
            InternetLinkType.INSTAGRAM,
            _osService.getUiLanguage().toLanguageCode()
        )
        _systemNavigatorService?.openLink(url)
    }

    fun onJoinUsInVk() {
        val url = _serviceProvider.getInternetLinkProvider().getLink(
            InternetLinkType.VK,
            _osService.getUiLanguage().toLanguageCode()
        )
        _systemNavigatorService?.openLink(url)
    }

    /**
     * Called with the destination id chosen in the picker. It resolves that id against the entire
     * database and asks for the move or copy confirmation.
     */
    fun onSrcCategorySelected(dstCategoryId: Int) {
        // Resolves to null when the entire database is missing or the id is unknown, and then no
        // confirmation is asked.
        _dstCategory = _databaseModel.databaseList.entireDataBase?.getBaseById(dstCategoryId)
        if (_dstCategory != null && _selectedSrcCategories.isNotEmpty()) {
            // Total records across the sources; for example, sources of 10 and 5 records ask to
            // confirm 15.
            var totalEntriesCount = 0
            _selectedSrcCategories.forEach { base ->
                totalEntriesCount += base.getRecordSize(true)
            }
            when (_deleteSrcItems) {
                true -> {
                    askAgainAboutMovingRecords.act(totalEntriesCount)
                }

                false -> {
                    askAgainAboutCopyingRecords.act(totalEntriesCount)
                }
            }
        }
    }

    /**
     * The hint dialog appears only until onPredefinedCategoriesDialogClosed marks it as displayed.
     */
    fun onPredefinedCategoriesLoaded() {
        if (!_hintManager.isDisplayed(
                HintManager.Types.HINT_AFTER_LOADING_PREDEFINED_CATEGORIES
            )
        ) {
            showDialogPredefinedCategoriesLoaded.signal()
        }
    }

    fun onPredefinedCategoriesDialogClosed() {
        _hintManager.setDisplayed(
            HintManager.Types.HINT_AFTER_LOADING_PREDEFINED_CATEGORIES,
            true
        )
    }

    /**
     * Publishes whether the sync item shows a last backup date. It shows one only when a signed
     * account is found, the database exists, a backup date is stored, and either the version code
     * matches VERSION_CODE_FOR_DEEPL_FIXES or the user value is not empty.
     */
    fun onSynchronizationMenuItemInfoUpdate() {
        _scope.launch {
            val getAccountResult = _googleSigner.getSignedAccount()
            if (getAccountResult is OperationResult.Success) {
                val user = getAccountResult.value
                val entireDataBase = _databaseModel.databaseList.entireDataBase
                // Every other path, including a failed account lookup below, publishes show =
                // false with no date.
                if ((_appPropertiesRepository.getCurrentVersion().versionCode == AppVersion.VERSION_CODE_FOR_DEEPL_FIXES.id || user.isNotEmpty()) &&
                    entireDataBase != null
                ) {
                    val lastBackupDate = entireDataBase.getGameOption().lastBackupDate
                    if (lastBackupDate != null) {
                        updateSynchronizationDescriptionItem.act(
                            SynchronizationDescriptionInfo(
                                true,
                                lastBackupDate
                            )
                        )
                    } else {
                        updateSynchronizationDescriptionItem.act(
                            SynchronizationDescriptionInfo(
                                false,
                                null
                            )
                        )
                    }
                } else {
                    updateSynchronizationDescriptionItem.act(
                        SynchronizationDescriptionInfo(false, null)
                    )
                }
            }
            if (getAccountResult is OperationResult.Error) {
                updateSynchronizationDescriptionItem.act(
                    SynchronizationDescriptionInfo(false, null)
                )
            }
        }
    }

    fun onShowFaqPressed() {
        val url = _serviceProvider.getInternetLinkProvider().getLink(
            InternetLinkType.FAQ,
            _osService.getUiLanguage().toLanguageCode()
        )
        _systemNavigatorService?.openLink(url)
    }

    /**
     * The delete workers run only on a non-empty selection; their progress and results come back
     * through the listeners registered in onInit.
     */
    private fun deleteWords() {
        if (_selectedForDeletingCategories.isNotEmpty()) {
            _dataManipulatorManager.deleteCategories.runWorker(
                DeleteCategoriesDataIntent(
                    _selectedForDeletingCategories
                )
            )
        }
    }

    private fun deleteRandomWords() {
        if (_selectedForDeleteRandomRecords.isNotEmpty()) {
            _dataManipulatorManager.deleteRandomRecords.runWorker(
                DeleteRandomRecordsDataIntent(
                    _selectedForDeleteRandomRecords
                )
            )
        }
    }

    /**
     * Runs only when a destination and at least one source remain, since either may have been
     * cleared by a cancel or onStop.
     */
    private fun moveWords() {
        if (_dstCategory != null && _selectedSrcCategories.isNotEmpty()) {
            _dataManipulatorManager.moveCategories.runWorker(
                MoveCategoriesDataIntent(
                    _dstCategory!!,
                    _selectedSrcCategories
                )
            )
        }
    }

    private fun copyWords() {
        if (_dstCategory != null && _selectedSrcCategories.isNotEmpty()) {
            _dataManipulatorManager.copyCategories.runWorker(
                CopyCategoriesDataIntent(
                    _dstCategory!!,
                    _selectedSrcCategories
                )
            )
        }
    }

    /**
     * Asks for notification permission only when it is not granted yet, the request hint is not
     * yet marked as displayed, and there is a reminder list or spaced reminders are on.
     */
    private fun checkNotificationPermission() {
        if (!_systemPolicyService.isNotificationPermissionAllowed) {
            if (!_hintManager.isDisplayed(HintManager.Types.REQUEST_FOR_NOTIFICATION_PERMISSION) &&
                (_reminderModel.reminders.value.isNotEmpty() || _reminderModel.spacedReminders.value)
            ) {
                // Bumps the hint's counter on each qualifying call. The request goes out only when
                // the hint reads as displayed right after the bump, and from then on the outer
                // check stops further attempts.
                _hintManager.setDisplayedCounter(
                    HintManager.Types.REQUEST_FOR_NOTIFICATION_PERMISSION
                )
                if (_hintManager.isDisplayed(HintManager.Types.REQUEST_FOR_NOTIFICATION_PERMISSION)) {
                    enableNotificationPermission()
                }
            }
        }
    }

    /**
     * Runs in a coroutine; when no system integration service is available, nothing happens.
     */
    private fun enableNotificationPermission() {
        _scope.launch {
            _serviceProvider.getSystemIntegrationService()?.enableNotifications()
        }
    }

    /**
     * Subscription target for the model's predefined-category signal; it forwards the same
     * information to the view.
     */
    private fun loadNewPredefinedCategories(predefinedCategoriesInformation: MainModel.PredefinedCategoriesInformation) {
        loadPredefinedCategories.signal(predefinedCategoriesInformation)
    }

    /**
     * Opens the writable folder picker. A missing picker or a null result ends the flow quietly.
     */
    private fun askWritablePath() {
        _scope.launch {
            val writableLocalPathPicker = _serviceProvider.getWritableLocalPathPicker() ?: return@launch
            val result = writableLocalPathPicker.pick(true) ?: return@launch
            if (result is OperationResult.Success) {
                val uri = result.value
                // A null uri, or one the resolver cannot describe, ends the flow with no message.
                if (uri != null) {
                    val pathInformation = _uriResolver.getPathInformation(uri)
                    if (pathInformation != null) {
                        // Remembers the export folder, stores its path for exportCategories, and
                        // opens the export dialog that produces exportCategoriesResult.
                        TransferCommonHelper.setPath(TransferMode.EXPORT, uri)
                        _uiStatesProvider.exportCategoriesUiStates.exportCategoriesPath.setValueSync(pathInformation)
                        dialogExport.show()
                    }
                }
            }
            if (result is OperationResult.Error) {
                val error = result.value
                _log.error(
                    error.message,
                    error.cause ?: Exception(error.message)
                )
                toastImportDialog.show(
                    OperationResult.errorFromInfo(ImportErrorType.ERROR, error)
                )
            }
        }
    }

    /**
     * Sends the language pair to the model. The onInit subscription relays it back to the view as
     * loadPredefinedCategories.
     */
    private fun loadPredefinedCategories(
        nativeLanguageCode: LanguageCode,
        learningLanguageCode: LanguageCode
    ) {
        _mainModel
            .loadNewPredefinedCategories
            .signal(
                MainModel.PredefinedCategoriesInformation(
                    nativeLanguageCode,
                    learningLanguageCode
                )
            )
    }

    /**
     * Once the warning hint is marked as displayed, the warning is skipped and the picker opens at
     * once.
     */
    private fun showSAFWarningDialog() {
        if (!_hintManager.isDisplayed(HintManager.Types.SHOW_SAF_WARNING_DIALOG)) {
            dialogSAFWarning.show()
        } else {
            askWritablePath()
        }
    }

    /**
     * Opens the file picker for import. A missing service or a null result ends the flow quietly,
     * and so does a successful pick with no file.
     */
    private fun startImport() {
        _scope.launch {
            val filePickerService = _serviceProvider.getFilePickerService() ?: return@launch
            val result = filePickerService.requestFile(FilePickerType.IMPORT_FILE) ?: return@launch
            if (result is OperationResult.Success) {
                val fileInformation = result.value
                if (fileInformation != null) {
                    // Only CSV, XLSX, XLS and LXF files are imported. LXB gets its own error
                    // toast, and any other type gets the generic import error.
                    if (listOf(
                            FileType.CSV,
                            FileType.XLSX,
                            FileType.XLS,
                            FileType.LXF
                        ).contains(fileInformation.fileType)
                    ) {
                        performImport(fileInformation)
                    } else {
                        if (fileInformation.fileType == FileType.LXB) {
                            toastImportDialog.show(
                                OperationResult.importError(ImportErrorType.ERROR_LXB)
                            )
                        } else {
                            toastImportDialog.show(
                                OperationResult.importError(ImportErrorType.ERROR)
                            )
                        }
                    }
                }
            }
            if (result is OperationResult.Error) {
                val error = result.value
                _log.error(
                    error.message,
                    error.cause ?: Exception(error.message)
                )
                toastImportDialog.show(
                    OperationResult.errorFromInfo(ImportErrorType.ERROR, error)
                )
            }
        }
    }

    /**
     * Stores the import path before it looks up the import service, so the path is remembered even
     * when the service is missing.
     */
    private suspend fun performImport(fileInformation: FileInformation) {
        TransferCommonHelper.setPath(TransferMode.IMPORT, fileInformation.uri)
        val importService = _serviceProvider.getImportService() ?: return
        val importResult = importService.importFile(fileInformation)
        if (importResult is OperationResult.Success) {
            val info = importResult.value
            when (info.type) {
                ImportResultType.SUCCESS -> {
                    // Same single-category navigation rule as the sheet import.
                    if (info.importedCategoriesIds.size == 1) {
                        navigateToCategory.act(info.importedCategoriesIds[0])
                    }
                    toastImportDialog.show(
                        OperationResult.importSuccess(
                            ImportResultInfo(ImportResultType.SUCCESS)
                        )
                    )
                }

                ImportResultType.CANCEL -> {}
            }
        }
        // Unlike the sheet import, a file import error is shown but not logged.
        if (importResult is OperationResult.Error) {
            toastImportDialog.show(
                OperationResult.errorFromDetails(importResult.value)
            )
        }
    }

    /**
     * Imports only a successful selection whose value is a GoogleSheetInfo of type GOOGLE_SHEET;
     * anything else is ignored.
     */
    private fun onGoogleSheetSelection(result: OperationResult<*>) {
        _scope.launch {
            if (result is OperationResult.Success) {
                val googleSheet = result.value as? GoogleSheetInfo
                if (googleSheet != null && listOf(
                        FileType.GOOGLE_SHEET,
                    ).contains(googleSheet.fileType)
                ) {
                    performGoogleSheetImport(googleSheet)
                }
            }
        }
    }

    /**
     * Runs the export in a new coroutine, so the subscription callback returns at once.
     */
    private fun onExportCategoriesDialogResult(result: ExportCategoriesResult) {
        _scope.launch {
            exportCategories(result)
        }
    }

    /**
     * Exports the categories stored by onStartExport to the path stored by askWritablePath, using
     * the file type and name from the dialog result.
     */
    internal suspend fun exportCategories(exportCategoriesResult: ExportCategoriesResult) {
        // With no stored path, nothing is exported, but the long-press selection is still cleared.
        val path = _uiStatesProvider.exportCategoriesUiStates.exportCategoriesPath.value ?: run {
            clearLongItemSelection.act()
            return
        }
        val exportParams = ExportCategoriesInputInfo(
            path,
            _uiStatesProvider.exportCategoriesUiStates.exportCategories.value,
            exportCategoriesResult.fileType,
            exportCategoriesResult.fileName
        )
        val exportResult = _useCasesProvider.database.exportCategories.execute(exportParams)
        if (exportResult is OperationResult.Success) {
            toastExportDialog.show(
                OperationResult.exportSuccess()
            )
        }
        if (exportResult is OperationResult.Error) {
            toastExportDialog.show(
                OperationResult.errorFromDetails(exportResult.value)
            )
        }
        // Clears the selection after success and after error alike.
        clearLongItemSelection.act()
    }

    /**
     * A null duration starts nothing. Inside, runExtendedPurchaseFlow.act refers to the public
     * state, not to this function.
     */
    private fun runExtendedPurchaseFlow(purchaseDurationType: PurchaseDurationType?) {
        purchaseDurationType?.let { durationType ->
            runExtendedPurchaseFlow.act(durationType)
        }
    }
}
