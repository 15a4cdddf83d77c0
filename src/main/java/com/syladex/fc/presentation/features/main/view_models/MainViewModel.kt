/*
 * Drives the main screen by turning user actions into dialog, toast and navigation states,
 * starting category copy, move, merge and delete workers, and running file, Google Sheet and
 * export flows. Copy, move and delete are two-step: a "pressed" handler stores the selection in a
 * shared list and asks for confirmation, and the confirming handler builds a data intent and runs
 * the matching worker on the DataManipulationCoordinator. Worker listeners registered in onInit
 * under one class-name key report progress, completion and errors back through per-operation
 * states, and onReset removes them under the same key. Import goes picker, then
 * handlePickedImportFile, then performImport; export goes instructions, SAF warning, writable
 * path, export dialog, then a subscribed result that calls exportCategories. Selection lists and
 * the destination category are shared mutable state, cleared on cancel, stop and reset.
 */
package com.syladex.fc.presentation.features.main.view_models

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.app.states.replayed.ReplayedVisibleState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.data.coordinators.DataManipulationCoordinator
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.FilePickerModel
import com.syladex.fc.data.models.MainModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.data.models.ReminderModel
import com.syladex.fc.data.models.TemplateDatabaseModel
import com.syladex.fc.data.models.UserCategoryModel
import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.domain.enums.FilePickerType
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.SystemPolicyService
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import com.syladex.fc.domain.use_cases.google_drive.value_objects.GoogleSheetInfo
import com.syladex.fc.domain.value_objects.NavigationHierarchyInfo
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.domain.value_objects.input_infos.ExportCategoriesInputInfo
import com.syladex.fc.infrastructure.enums.ImportErrorType
import com.syladex.fc.infrastructure.helpers.data_transfer.exporting.IExporter
import com.syladex.fc.infrastructure.enums.ImportResultType
import com.syladex.fc.infrastructure.helpers.files.TransferHelper
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.hints.HintManager
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.services.FileService
import com.syladex.fc.infrastructure.value_objects.ImportResultInfo
import com.syladex.fc.infrastructure.value_objects.LinkParameter
import com.syladex.fc.presentation.bottom_sheets.imports.ImportOptionsType
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.presentation.enums.ItemsActionType
import com.syladex.fc.presentation.features.category_navigation.view_models.CategoryNavigationViewModelWorkerListener
import com.syladex.fc.presentation.features.main.checkers.updates.enums.AppVersion
import com.syladex.fc.presentation.providers.states.UiStatesProvider
import com.syladex.fc.presentation.value_objects.results.ExportCategoriesResult
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.VersionRestrictionsService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.services.data_manipulation.intents.copy.CopyCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteRandomRecordsDataIntent
import com.syladex.fc.services.data_manipulation.intents.merge.MergeCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.intents.move.MoveCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.listeners.WorkerListener
import com.syladex.fc.services.providers.ServicesProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.util2.Logger
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import utils.LanguageUtils
import java.util.Date

/**
 * Receives every collaborator through the constructor and keeps each in a field below; the parent
 * coroutine scope goes to the base ViewModel, and every state object and launch in this class uses
 * the inherited scope.
 */
class MainViewModel(
    mainModel: MainModel,
    filePickerModel: FilePickerModel,
    serviceProvider: ServicesProvider,
    userCategoryModel: UserCategoryModel,
    templateDatabaseModel: TemplateDatabaseModel,
    databaseModel: DatabaseModel,
    reminderModel: ReminderModel,
    googleSigner: GoogleSigner,
    useCasesProvider: UseCasesProvider,
    hintManager: HintManager,
    agreementManager: AgreementManager,
    versionRestrictionsService: VersionRestrictionsService,
    appPropertiesRepository: AppPropertiesRepository,
    preferenceParams: PreferenceParams,
    languageRepository: LanguageRepository,
    googleDriveRepository: GoogleDriveRepository,
    remoteLinksConfig: RemoteLinksConfig,
    log: Logger,
    billingService: BillingService,
    dataManipulatorManager: DataManipulationCoordinator,
    systemPolicyService: SystemPolicyService,
    systemIntegrationService: SystemIntegrationService?,
    purchaseDialogModel: PurchaseDialogModel,
    transferHelper: TransferHelper,
    fileService: FileService,
    uriResolver: UriResolver,
    uiStatesProvider: UiStatesProvider,
    systemEnvironment: SystemEnvironment,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    /**
     * Payload of the move and copy confirmation prompts; for two selected categories holding 4 and
     * 6 records, onSrcCategorySelected builds (2, 10).
     */
    data class AffectedCategoriesInfo(
        val numberOfAffectedCategories: Int,
        val numberOfAffectedWordsInCategories: Int
    )

    /**
     * excludedCategories carries the category tree of the selected sources, so the destination
     * picker can leave them out; deleteSrcItems is true for moving and false for copying.
     */
    data class SelectDestinationCategoryInfo(
        val actionType: ItemsActionType,
        val excludedCategories: List<IBase>,
        val deleteSrcItems: Boolean
    )

    /**
     * show false hides the synchronization description; lastBackupDate is set only when show is
     * true.
     */
    data class SynchronizationDescriptionInfo(
        val show: Boolean,
        val lastBackupDate: Date? = null
    )

    /**
     * Destination chosen in onSrcCategorySelected, where a negative id maps to Root; copyWords and
     * moveWords read it, and cancel, onStop and onReset set it back to null.
     */
    private var _dstCategory: DataCategoryInfo? = null

    /**
     * Key under which all six worker listeners are registered in onInit and removed in onReset;
     * both sides must use the same value or a listener stays attached.
     */
    private val _className = "MainViewModel"
    private val _mainModel = mainModel
    private val _filePickerModel = filePickerModel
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
    private val _systemIntegrationService = systemIntegrationService
    private val _preferenceParams = preferenceParams
    private val _languageRepository = languageRepository
    /**
     * Internal rather than private, so other code in the same module can reach this repository,
     * the logger and the use cases provider.
     */
    internal val _googleDriveRepository = googleDriveRepository
    private val _remoteLinksConfig = remoteLinksConfig
    internal val _log = log
    private val _purchaseDialogModel = purchaseDialogModel
    private val _transferHelper = transferHelper
    private val _googleSigner = googleSigner
    internal val _useCasesProvider = useCasesProvider
    private val _dataManipulatorManager = dataManipulatorManager
    private val _fileService = fileService
    private val _uriResolver = uriResolver
    private val _uiStatesProvider = uiStatesProvider
    /**
     * Supplies the UI language used to build the FAQ link.
     */
    private val _osService = systemEnvironment

    /**
     * Shared by copy, move and merge: each starting handler clears and refills it, so only the
     * latest selection reaches the worker intent.
     */
    private val _selectedSrcCategories = mutableListOf<IBase>()
    /**
     * Filled by onDeleteCategoriesPressed and handed to the delete worker after confirmation;
     * cleared when the user declines.
     */
    private val _selectedForDeletingCategories = mutableListOf<IBase>()
    /**
     * Filled by onDeleteRandomRecordsPressed and handed to the random-records delete worker after
     * confirmation; cleared when the user declines.
     */
    private val _selectedForDeleteRandomRecords = mutableListOf<IRecord>()

    /**
     * Lazy because the factories read state properties declared further down; built eagerly here,
     * they would see those properties still uninitialized. They are first touched in onInit, after
     * construction.
     */
    private val _copyCategoriesWorkerListener: WorkerListener by lazy { createCopyCategoriesWorkerListener(this) }
    private val _moveCategoriesWorkerListener: WorkerListener by lazy { createMoveCategoriesWorkerListener(this) }
    private val _mergeCategoriesWorkerListener: WorkerListener by lazy { createMergeCategoriesWorkerListener(this) }
    private val _deleteCategoriesWorkerListener: WorkerListener by lazy { createDeleteCategoriesWorkerListener(this) }
    private val _deleteRandomRecordsWorkerListener: WorkerListener by lazy { createDeleteRandomRecordsWorkerListener(this) }
    private val _autoBackupWorkerListener: WorkerListener by lazy { createAutoBackupWorkerListener(this) }

    /**
     * Re-emits predefined-category requests that arrive from MainModel.loadNewPredefinedCategories
     * through the onInit subscription.
     */
    val loadPredefinedCategories = SignalProperty<MainModel.PredefinedCategoriesInformation>(scope)

    val showSelectDestinationCategoryPopupDialog = ExtendedVisibleState<SelectDestinationCategoryInfo>(scope)

    /**
     * One progress state per worker kind; each is handed to its worker listener by the companion
     * factories.
     */
    val updateMoveProgressDialog = ReplayedExtendedActionState<ProgressDialogInfo>(scope)
    val updateMergeProgressDialog = ReplayedExtendedActionState<ProgressDialogInfo>(scope)
    val updateCopyProgressDialog = ReplayedExtendedActionState<ProgressDialogInfo>(scope)
    val updateDeleteProgressDialog = ReplayedExtendedActionState<ProgressDialogInfo>(scope)
    val updateRandomRecordsDeleteProgressDialog = ReplayedExtendedActionState<ProgressDialogInfo>(scope)
    val updateAutoBackupProgressDialog = ReplayedExtendedActionState<ProgressDialogInfo>(scope)

    /**
     * Confirmation prompts: move and copy carry category and record counts, category deletion
     * carries the total record count, and random-record deletion carries the number of selected
     * records.
     */
    val askAgainAboutMovingRecords = ExtendedActionState<AffectedCategoriesInfo>(scope)
    val askAgainAboutCopyingRecords = ExtendedActionState<AffectedCategoriesInfo>(scope)
    val askAgainAboutDeletingCategories = ExtendedActionState<Int>(scope)
    val askAgainAboutDeletingRandomRecords = ExtendedActionState<Int>(scope)

    /**
     * Error dialogs driven by the worker listeners; each is hidden by its matching
     * ...ErrorDialogPressed handler.
     */
    val showCopyCategoriesErrorDialog = ReplayedVisibleState(scope)
    val showMoveCategoriesErrorDialog = ReplayedVisibleState(scope)
    val showMergeCategoriesErrorDialog = ReplayedVisibleState(scope)
    val showDeleteCategoriesErrorDialog = ReplayedVisibleState(scope)
    val showDeleteRandomRecordsErrorDialog = ReplayedVisibleState(scope)
    val showAutoBackupErrorDialog = ReplayedVisibleState(scope)

    /**
     * Completion signals fired through the worker listeners and also by the error dialog handlers,
     * so the view runs the same follow-up after a failure.
     */
    val actAfterCopyCategories = ActionState(scope)
    val actAfterMoveCategories = ActionState(scope)
    val actAfterMergeCategories = ActionState(scope)
    val actAfterDeleteCategories = ActionState(scope)
    val actAfterDeleteRandomRecords = ActionState(scope)

    val dialogImportInstructions = VisibleState(scope)
    /**
     * Toast states carry a Success or FailureResult; failures hold a CodedError whose code is an
     * ImportErrorType or exporter result.
     */
    val toastImportDialog = ExtendedVisibleState<Result>(scope)
    val toastGoogleSheetImportDialog = ExtendedVisibleState<Result>(scope)
    val progressDialog = VisibleState(scope)
    val adsLoadingProgressDialog = VisibleState(scope)

    val dialogExportInstructions = VisibleState(scope)
    val dialogSAFWarning = VisibleState(scope)
    val dialogExport = VisibleState(scope)
    val toastExportDialog = ExtendedVisibleState<Result>(scope)

    val navigateToCategory = ExtendedActionState<NavigationHierarchyInfo>(scope)
    val clearLongItemSelection = ActionState(scope)
    val updateAfterCategoryCreation = SimpleSignalProperty(scope)
    val runExtendedPurchaseFlow = ExtendedActionState<PurchaseDurationType>(scope)
    val showDialogDoYouNeedDefaultCategories = ExtendedVisibleState<Boolean>(scope)
    val showDialogPreDefinedCategoriesAgreement = VisibleState(scope)
    val showDialogPredefinedCategoriesLoaded = SimpleSignalProperty(scope)
    val updateSynchronizationDescriptionItem = ExtendedActionState<SynchronizationDescriptionInfo>(scope)

    val showDialogAutoPlayerInBackgroundMode = VisibleState(scope)
    val showDialogMergingCategoriesAsPremium = VisibleState(scope)
    val showDialogSelectAtLeastTwoItemsForMerging = VisibleState(scope)
    val showSupportOptionsBottomSheet = VisibleState(scope)
    val showImportOptionsBottomSheet = VisibleState(scope)

    /**
     * Recomputed on every read: visible only when a new language may be added and the template
     * database holds both languages of the current pair, the same test onAddPredefinedCategories
     * applies.
     */
    val isAddPredefinedCategoriesButtonVisible: Boolean
        get() {
            return if (_versionRestrictionsService.canAddNewLanguage()) {
                val langPair = _languageRepository.getLanguagePair()
                _templateDatabaseModel.containLanguages(
                    LanguageUtils.toLanguageCode(langPair.getLanguage(LanguageSide.FIRST)),
                    LanguageUtils.toLanguageCode(langPair.getLanguage(LanguageSide.SECOND))
                )
            } else false
        }

    /**
     * True when the billing service reports at least one premium SKU, independent of isPremium.
     */
    val isPremiumPurchaseRecognized: Boolean
        get() = _billingService.premiumSkus.isNotEmpty()

    val isPremiumVersion: Boolean
        get() = _billingService.isPremium()

    /**
     * Asks for a writable export location; on success stores it both in the TransferHelper for
     * EXPORT mode and in the export UI state that exportCategories reads later, then opens the
     * export dialog.
     */
    private fun askWritablePath() {
        scope.launch {
            val writableLocalPathPicker = _serviceProvider.writableLocalPathPicker
            // A missing picker service or a null pick result ends the coroutine with no dialog or
            // toast.
            val result = writableLocalPathPicker?.pick(true) ?: return@launch
            when (result) {
                is Success -> {
                    // A Success holding null opens nothing.
                    if (result.value != null) {
                        val pathInfo = _uriResolver.getPathInformation(result.value as android.net.Uri)
                        _transferHelper.setPath(TransferMode.EXPORT, result.value as android.net.Uri)
                        _uiStatesProvider.exportCategoriesUiStates.exportCategoriesPath.setValueSync(pathInfo)
                        dialogExport.show()
                    }
                }

                is FailureResult -> {
                    // When the error has no throwable, a new Exception built from its message is
                    // logged, so the logger gets a throwable either way.
                    _log.error(result.error.message, result.error.throwable ?: Exception(result.error.message))
                    toastExportDialog.show(
                        FailureResult(
                            CodedError(
                                IExporter.Result.SOMETHING_GOES_WRONG,
                                result.error.message,
                                result.error.throwable
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Runs only while notification permission is denied and the permission hint is not yet marked
     * displayed, and only if reminders exist or spaced reminders are on. It advances the hint
     * counter and asks for permission just when the advanced counter makes the hint count as
     * displayed; otherwise later interactions repeat the check.
     */
    private fun checkNotificationPermission() {
        if (!_systemPolicyService.isNotificationPermissionAllowed &&
            _hintManager.isDisplayed(HintManager.Types.REQUEST_FOR_NOTIFICATION_PERMISSION).not()
        ) {
            if (_reminderModel.reminders.value.isNotEmpty() || _reminderModel.spacedReminders.value) {
                _hintManager.setDisplayedCounter(HintManager.Types.REQUEST_FOR_NOTIFICATION_PERMISSION)
                if (_hintManager.isDisplayed(HintManager.Types.REQUEST_FOR_NOTIFICATION_PERMISSION)) {
                    enableNotificationPermission()
                }
            }
        }
    }

    /**
     * Stores the selection, then opens the destination picker with the sources' category tree
     * excluded; a failed tree lookup leaves the picker closed.
     */
    private fun copyCategories(selectedItems: List<IBase>) {
        _selectedSrcCategories.clear()
        _selectedSrcCategories.addAll(selectedItems)
        scope.launch {
            // Runs inside the launched coroutine, after the list has been refilled synchronously
            // above.
            val result = _useCasesProvider.database.getCategoryTree.execute(_selectedSrcCategories)
            if (result is Success) {
                showSelectDestinationCategoryPopupDialog.show(
                    SelectDestinationCategoryInfo(
                        ItemsActionType.COPYING,
                        result.value as List<IBase>,
                        false
                    )
                )
            }
        }
    }

    /**
     * Needs both a chosen destination and a non-empty source list; otherwise the confirmation does
     * nothing.
     */
    private fun copyWords() {
        if (_dstCategory != null && _selectedSrcCategories.isNotEmpty()) {
            val intent = CopyCategoriesDataIntent(_dstCategory!!, _selectedSrcCategories)
            _dataManipulatorManager.copyCategories.runWorker(intent)
        }
    }

    /**
     * Does nothing when no records were stored by onDeleteRandomRecordsPressed.
     */
    private fun deleteRandomWords() {
        if (_selectedForDeleteRandomRecords.isNotEmpty()) {
            _dataManipulatorManager.deleteRandomRecords.runWorker(DeleteRandomRecordsDataIntent(_selectedForDeleteRandomRecords))
        }
    }

    /**
     * Does nothing when no categories were stored by onDeleteCategoriesPressed.
     */
    private fun deleteWords() {
        if (_selectedForDeletingCategories.isNotEmpty()) {
            _dataManipulatorManager.deleteCategories.runWorker(DeleteCategoriesDataIntent(_selectedForDeletingCategories))
        }
    }

    /**
     * Uses the integration service from the ServicesProvider, not the one passed to the
     * constructor; a null service means nothing happens.
     */
    private fun enableNotificationPermission() {
        scope.launch {
            _serviceProvider.systemIntegrationService?.enableNotifications()
        }
    }

    /**
     * Reads the path set by askWritablePath and the categories set by onStartExport from the
     * export UI states, runs the export use case and shows the outcome as a toast.
     */
    internal suspend fun exportCategories(exportCategoriesResult: ExportCategoriesResult) {
        val path =
            _uiStatesProvider.exportCategoriesUiStates.exportCategoriesPath.value
        // No path was chosen, so only the long-press selection is cleared and nothing is exported.
        if (path == null) {
            clearLongItemSelection.act()
            return
        }
        val inputInfo = ExportCategoriesInputInfo(
            path,
            _uiStatesProvider.exportCategoriesUiStates.exportCategories.value,
            exportCategoriesResult.fileType,
            exportCategoriesResult.fileName
        )
        val result = _useCasesProvider.database.exportCategories.execute(inputInfo)
        if (result is Success) {
            toastExportDialog.show(Success(result.value))
        }
        if (result is FailureResult) {
            toastExportDialog.show(FailureResult(result.error))
        }
        // Runs after both success and failure, so the selection is cleared whatever the export
        // result.
        clearLongItemSelection.act()
    }

    /**
     * Picks up an IMPORT_FILE result still held by the file picker model, if any, and processes it
     * like a fresh pick; called from onResume.
     */
    private fun handleOrphanImportFile() {
        val result = _filePickerModel.takeOrphanResult(FilePickerType.IMPORT_FILE) ?: return
        scope.launch { handlePickedImportFile(result.result) }
    }

    /**
     * A Success holding FileInformation is imported only if the file is local or the user is
     * premium; a remote file without premium is dropped without a toast. CSV, XLSX, XLS and LXF go
     * to performImport, LXB gets its own ERROR_LXB toast and any other type gets ERROR. A failure
     * is logged and shown as ERROR; null or other results do nothing.
     */
    private suspend fun handlePickedImportFile(result: Result?) {
        when (result) {
            is Success -> {
                // A Success holding null ends the handling with no toast.
                val fileInfo = result.value as FileInformation? ?: return
                // Remote files are imported only in the premium version
                if ((fileInfo.isRemoteFile().not() || isPremiumVersion)) {
                    if (listOf(FileType.CSV, FileType.XLSX, FileType.XLS, FileType.LXF).contains(fileInfo.fileType)) {
                        performImport(fileInfo)
                    } else if (fileInfo.fileType == FileType.LXB) {
                        toastImportDialog.show(FailureResult(CodedError(ImportErrorType.ERROR_LXB, null, null)))
                    } else {
                        toastImportDialog.show(FailureResult(CodedError(ImportErrorType.ERROR, null, null)))
                    }
                }
            }

            is FailureResult -> {
                _log.error(result.error.message, result.error.throwable ?: Exception(result.error.message))
                toastImportDialog.show(FailureResult(CodedError(ImportErrorType.ERROR, result.error.message, result.error.throwable)))
            }

            else -> {}
        }
    }

    /**
     * End of the predefined-categories round trip: the MainModel signal comes back through the
     * onInit subscription and is re-emitted for the view.
     */
    private fun loadNewPredefinedCategories(information: MainModel.PredefinedCategoriesInformation) {
        loadPredefinedCategories.signal(information)
    }

    /**
     * Start of the round trip: signals MainModel rather than the view directly, so the request
     * reaches the view through the subscription set up in onInit.
     */
    private fun loadPredefinedCategories(nativeLanguage: LanguageType, learningLanguage: LanguageType) {
        _mainModel.loadNewPredefinedCategories.signal(
            MainModel.PredefinedCategoriesInformation(
                nativeLanguage,
                learningLanguage
            )
        )
    }

    /**
     * Stores the sources and asks UserCategoryModel to create the target category for merging; the
     * created category returns via afterMergingCategoryCreation, then handleMergeCategory and
     * mergeWords.
     */
    private fun mergeCategories(selectedItems: List<IBase>) {
        val langPair = _languageRepository.getLanguagePair()
        _selectedSrcCategories.clear()
        _selectedSrcCategories.addAll(selectedItems)
        _userCategoryModel.userCategorySignal.value =
            UserCategoryModel.InputInfo.MergeCategories(langPair)
    }

    /**
     * Wraps the newly created category as a Regular destination and passes an empty third list to
     * the intent; skipped when no sources are stored.
     */
    private fun mergeWords(newCategory: IBase) {
        if (_selectedSrcCategories.isNotEmpty()) {
            val intent = MergeCategoriesDataIntent(
                DataCategoryInfo.Regular(newCategory),
                _selectedSrcCategories,
                listOf()
            )
            _dataManipulatorManager.mergeCategories.runWorker(intent)
        }
    }

    /**
     * Same flow as copyCategories, except that the picker is told to delete the source items.
     */
    private fun moveCategories(selectedItems: List<IBase>) {
        _selectedSrcCategories.clear()
        _selectedSrcCategories.addAll(selectedItems)
        scope.launch {
            val result = _useCasesProvider.database.getCategoryTree.execute(_selectedSrcCategories)
            if (result is Success) {
                showSelectDestinationCategoryPopupDialog.show(
                    SelectDestinationCategoryInfo(
                        ItemsActionType.MOVING,
                        result.value as List<IBase>,
                        true
                    )
                )
            }
        }
    }

    /**
     * Needs both a chosen destination and a non-empty source list; otherwise the confirmation does
     * nothing.
     */
    private fun moveWords() {
        if (_dstCategory != null && _selectedSrcCategories.isNotEmpty()) {
            val intent = MoveCategoriesDataIntent(_dstCategory!!, _selectedSrcCategories)
            _dataManipulatorManager.moveCategories.runWorker(intent)
        }
    }

    /**
     * Static helpers that take the view model explicitly; the onInit subscriptions and the lazy
     * listener fields pass this to them.
     */
    companion object {

        private fun handlePredefinedCategoriesInformation(
            model: MainViewModel,
            information: MainModel.PredefinedCategoriesInformation
        ) {
            model.loadNewPredefinedCategories(information)
        }

        /**
         * Each worker listener bundles one progress state, one after-action state and one error
         * dialog state of the view model.
         */
        private fun createCopyCategoriesWorkerListener(model: MainViewModel): MainViewModelWorkerListener {
            return MainViewModelWorkerListener(
                model.updateCopyProgressDialog,
                model.actAfterCopyCategories,
                model.showCopyCategoriesErrorDialog
            )
        }

        private fun createMoveCategoriesWorkerListener(model: MainViewModel): MainViewModelWorkerListener {
            return MainViewModelWorkerListener(
                model.updateMoveProgressDialog,
                model.actAfterMoveCategories,
                model.showMoveCategoriesErrorDialog
            )
        }

        private fun createMergeCategoriesWorkerListener(model: MainViewModel): MainViewModelWorkerListener {
            return MainViewModelWorkerListener(
                model.updateMergeProgressDialog,
                model.actAfterMergeCategories,
                model.showMergeCategoriesErrorDialog
            )
        }

        private fun createDeleteCategoriesWorkerListener(model: MainViewModel): MainViewModelWorkerListener {
            return MainViewModelWorkerListener(
                model.updateDeleteProgressDialog,
                model.actAfterDeleteCategories,
                model.showDeleteCategoriesErrorDialog
            )
        }

        private fun createDeleteRandomRecordsWorkerListener(model: MainViewModel): MainViewModelWorkerListener {
            return MainViewModelWorkerListener(
                model.updateRandomRecordsDeleteProgressDialog,
                model.actAfterDeleteRandomRecords,
                model.showDeleteRandomRecordsErrorDialog
            )
        }

        /**
         * Auto-backup gets no after-action state. Its errors go to showAutoBackupErrorDialog.
         */
        private fun createAutoBackupWorkerListener(model: MainViewModel): CategoryNavigationViewModelWorkerListener {
            return CategoryNavigationViewModelWorkerListener(
                model.updateAutoBackupProgressDialog,
                null,
                model.showAutoBackupErrorDialog
            )
        }

        /**
         * The created category is not used; the view only gets a refresh signal.
         */
        private fun handleCategoryCreated(model: MainViewModel, @Suppress("unused") newCategory: IBase) {
            model.updateAfterCategoryCreation.signal()
        }

        private fun handleMergeCategory(model: MainViewModel, newCategory: IBase) {
            model.mergeWords(newCategory)
        }

        /**
         * FREE durations start nothing; otherwise the flow runs with the model's current
         * purchaseSignalType value rather than the received parameter, and a null value is dropped
         * in runExtendedPurchaseFlow.
         */
        private fun handlePurchaseDuration(model: MainViewModel, purchaseDurationType: PurchaseDurationType) {
            if (purchaseDurationType == PurchaseDurationType.FREE) {
                return
            }
            model.runExtendedPurchaseFlow(model._purchaseDialogModel.purchaseSignalType.value)
        }

        private fun handleImportOptionsResult(model: MainViewModel, type: ImportOptionsType) {
            model.onImportCategoriesDialogResult(type)
        }

        private fun handleExportCategoriesResult(model: MainViewModel, result: ExportCategoriesResult) {
            model.onExportCategoriesDialogResult(result)
        }
    }

    /**
     * Asks MainModel to start category creation for the current language pair.
     */
    fun onAddNewUserCategory() {
        val langPair = _languageRepository.getLanguagePair()
        _mainModel.addNewUserCategorySignal.signal(langPair)
    }

    /**
     * Uses the same checks as isAddPredefinedCategoriesButtonVisible; the dialog gets true when
     * the predefined-categories agreement has not been accepted yet, and nothing opens when either
     * check fails.
     */
    fun onAddPredefinedCategories() {
        if (_versionRestrictionsService.canAddNewLanguage()) {
            val langPair = _languageRepository.getLanguagePair()
            if (_templateDatabaseModel.containLanguages(
                    LanguageUtils.toLanguageCode(langPair.getLanguage(LanguageSide.FIRST)),
                    LanguageUtils.toLanguageCode(langPair.getLanguage(LanguageSide.SECOND))
                )
            ) {
                showDialogDoYouNeedDefaultCategories.show(!_agreementManager.isAccepted(AgreementType.PREDEFINED_CATEGORIES_AGREEMENT))
            }
        }
    }

    /**
     * Unlike the other error handlers, it fires no after-action, since the auto-backup listener
     * has none.
     */
    fun onAutoBackupErrorDialogPressed(isWriteEmail: Boolean) {
        showAutoBackupErrorDialog.hide()
        if (isWriteEmail) {
            onEmailPressed()
        }
    }

    /**
     * Opens the support options only if at least one of the three contacts is non-blank; with only
     * an email set, the sheet still opens.
     */
    fun onContactUsPressed() {
        val contacts = listOf(
            _remoteLinksConfig.whatsAppLink,
            _remoteLinksConfig.telegramLink,
            _remoteLinksConfig.mainSupportEmail
        )
        if (contacts.filterNot(String?::isNullOrBlank).any()) {
            showSupportOptionsBottomSheet.show()
        }
    }

    /**
     * Closes the error dialog, runs the same follow-up as a successful copy and optionally opens a
     * feedback email.
     */
    fun onCopyCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showCopyCategoriesErrorDialog.hide()
        actAfterCopyCategories.act()
        if (isWriteEmail) {
            onEmailPressed()
        }
    }

    /**
     * An empty selection starts nothing.
     */
    fun onCopyCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.isNotEmpty()) {
            copyCategories(selectedItems)
        }
    }

    /**
     * Declining drops only the destination; the source list stays until the next selection, onStop
     * or onReset.
     */
    fun onCopyingCategoriesPressed(isCopy: Boolean) {
        if (isCopy) {
            copyWords()
        } else {
            _dstCategory = null
        }
    }

    fun onCreate() {
        init()
    }

    fun onDeleteCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showDeleteCategoriesErrorDialog.hide()
        actAfterDeleteCategories.act()
        if (isWriteEmail) {
            onEmailPressed()
        }
    }

    /**
     * Stores the selection and asks for confirmation with the total record count; categories of 10
     * and 5 records give 15.
     */
    fun onDeleteCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.isNotEmpty()) {
            _selectedForDeletingCategories.clear()
            _selectedForDeletingCategories.addAll(selectedItems)
            askAgainAboutDeletingCategories.act(selectedItems.sumOf { it.getRecordSize(true) })
        }
    }

    fun onDeleteRandomRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showDeleteRandomRecordsErrorDialog.hide()
        actAfterDeleteRandomRecords.act()
        if (isWriteEmail) {
            onEmailPressed()
        }
    }

    /**
     * Stores the records and asks for confirmation with their count; an empty list is ignored.
     */
    fun onDeleteRandomRecordsPressed(selectedRecords: List<IRecord>) {
        if (selectedRecords.isNotEmpty()) {
            _selectedForDeleteRandomRecords.clear()
            _selectedForDeleteRandomRecords.addAll(selectedRecords)
            askAgainAboutDeletingRandomRecords.act(selectedRecords.size)
        }
    }

    /**
     * Confirming runs the delete worker; declining clears the stored categories.
     */
    fun onDeletionCategoriesPressed(isDelete: Boolean) {
        if (isDelete) {
            deleteWords()
        } else {
            _selectedForDeletingCategories.clear()
        }
    }

    /**
     * Confirming runs the random-records delete worker; declining clears the stored records.
     */
    fun onDeletionRandomRecordsPressed(isDelete: Boolean) {
        if (isDelete) {
            deleteRandomWords()
        } else {
            _selectedForDeleteRandomRecords.clear()
        }
    }

    fun onDestroy() {
        reset()
    }

    /**
     * Cancelling leaves all state unchanged.
     */
    fun onDoYouNeedDefaultCategoriesCancelPressed() {
    }

    /**
     * Converts both sides of the current language pair to language codes, first side as native and
     * second as learning, and starts the predefined-categories round trip.
     */
    fun onDoYouNeedDefaultCategoriesOkPressed() {
        val langPair = _languageRepository.getLanguagePair()
        loadPredefinedCategories(
            nativeLanguage = LanguageUtils.toLanguageCode(langPair.getLanguage(LanguageSide.FIRST)),
            learningLanguage = LanguageUtils.toLanguageCode(langPair.getLanguage(LanguageSide.SECOND))
        )
    }

    /**
     * Blank or missing support email sends nothing; a null constructor integration service also
     * does nothing.
     */
    fun onEmailPressed() {
        val email = _remoteLinksConfig.mainSupportEmail
        if (!email.isNullOrBlank()) {
            _systemIntegrationService?.sendFeedbackEmail(email)
        }
    }

    /**
     * Stores the don't-show-again choice, then continues the export flow at the SAF warning step.
     */
    fun onExportInstructionOkPressed(notShowInTheFuture: Boolean) {
        _preferenceParams.setParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER, notShowInTheFuture)
        showSAFWarningDialog()
    }

    fun onExtraInteraction() {
        checkNotificationPermission()
    }

    /**
     * Stores the don't-show-again choice, then opens the picker with remote files disabled.
     */
    fun onImportInstructionOkPressed(notShowInTheFuture: Boolean) {
        _preferenceParams.setParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER, notShowInTheFuture)
        startImport(false)
    }

    /**
     * Registers the six worker listeners, which builds the lazy ones, and subscribes to model and
     * UI signals; onReset removes the listeners with the same key.
     */
    override fun onInit() {
        _dataManipulatorManager.copyCategories.registerListener(_className, _copyCategoriesWorkerListener)
        _dataManipulatorManager.moveCategories.registerListener(_className, _moveCategoriesWorkerListener)
        _dataManipulatorManager.mergeCategories.registerListener(_className, _mergeCategoriesWorkerListener)
        _dataManipulatorManager.deleteCategories.registerListener(_className, _deleteCategoriesWorkerListener)
        _dataManipulatorManager.deleteRandomRecords.registerListener(_className, _deleteRandomRecordsWorkerListener)
        _dataManipulatorManager.autoBackup.registerListener(_className, _autoBackupWorkerListener)
        subscribe(_mainModel.loadNewPredefinedCategories) { handlePredefinedCategoriesInformation(this, it) }
        subscribe(_userCategoryModel.afterUserCategoryCreation) { handleCategoryCreated(this, it) }
        subscribe(_userCategoryModel.afterMergingCategoryCreation) { handleMergeCategory(this, it) }
        subscribe(_purchaseDialogModel.purchaseSignalType) { handlePurchaseDuration(this, it) }
        subscribe(_uiStatesProvider.importCategoriesUiStates.importCategories) { handleImportOptionsResult(this, it) }
        subscribe(_uiStatesProvider.exportCategoriesUiStates.exportCategoriesResult) { handleExportCategoriesResult(this, it) }
    }

    /**
     * Each social-link handler opens its link only when the remote config holds a non-blank value.
     */
    fun onJoinUsInFB() {
        val link = _remoteLinksConfig.facebookLink
        if (!link.isNullOrBlank()) {
            _systemIntegrationService?.openLink(link)
        }
    }

    fun onJoinUsInInstagram() {
        val link = _remoteLinksConfig.instagramLink
        if (!link.isNullOrBlank()) {
            _systemIntegrationService?.openLink(link)
        }
    }

    fun onJoinUsInVk() {
        val link = _remoteLinksConfig.vkLink
        if (!link.isNullOrBlank()) {
            _systemIntegrationService?.openLink(link)
        }
    }

    fun onJoinUsInYouTube() {
        val link = _remoteLinksConfig.youTubeLink
        if (!link.isNullOrBlank()) {
            _systemIntegrationService?.openLink(link)
        }
    }

    fun onMergeCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showMergeCategoriesErrorDialog.hide()
        actAfterMergeCategories.act()
        if (isWriteEmail) {
            onEmailPressed()
        }
    }

    /**
     * Fewer than two items shows a hint; two or more require premium, and a non-premium user sees
     * the premium dialog and no merge starts.
     */
    fun onMergeCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.size > 1) {
            if (!isPremiumVersion) {
                showDialogMergingCategoriesAsPremium.show()
                return
            }
            mergeCategories(selectedItems)
        } else {
            showDialogSelectAtLeastTwoItemsForMerging.show()
        }
    }

    fun onMoveCategoriesErrorDialogPressed(isWriteEmail: Boolean) {
        showMoveCategoriesErrorDialog.hide()
        actAfterMoveCategories.act()
        if (isWriteEmail) {
            onEmailPressed()
        }
    }

    fun onMoveCategoriesPressed(selectedItems: List<IBase>) {
        if (selectedItems.isNotEmpty()) {
            moveCategories(selectedItems)
        }
    }

    /**
     * Declining drops only the destination; the source list stays until the next selection, onStop
     * or onReset.
     */
    fun onMovingCategoriesPressed(isMove: Boolean) {
        if (isMove) {
            moveWords()
        } else {
            _dstCategory = null
        }
    }

    fun onPcCreatorPressed() {
        val link = _remoteLinksConfig.pcCreatorLink
        if (!link.isNullOrBlank()) {
            _systemIntegrationService?.openLink(link)
        }
    }

    /**
     * Non-premium users get no import and no message.
     */
    fun onPerformGoogleSheetImport(fileId: String, mimeType: String, userEmail: String, name: String) {
        if (_billingService.isPremium()) {
            scope.launch {
                onPerformGoogleSheetImportFlow(mimeType, fileId, userEmail, name)
            }
        }
    }

    /**
     * Marks the post-loading hint as displayed, so onPredefinedCategoriesLoaded stops showing its
     * dialog.
     */
    fun onPredefinedCategoriesDialogClosed() {
        _hintManager.setDisplayed(HintManager.Types.HINT_AFTER_LOADING_PREDEFINED_CATEGORIES, true)
    }

    fun onPredefinedCategoriesLoaded() {
        if (!_hintManager.isDisplayed(HintManager.Types.HINT_AFTER_LOADING_PREDEFINED_CATEGORIES)) {
            showDialogPredefinedCategoriesLoaded.signal()
        }
    }

    fun onReadPredefinedAgreementLinkPressed() {
        showDialogPreDefinedCategoriesAgreement.show()
    }

    /**
     * Removes every listener registered in onInit and clears the copy, move and merge sources and
     * the destination.
     */
    override fun onReset() {

        _dataManipulatorManager.copyCategories.removeListener(_className)
        _dataManipulatorManager.moveCategories.removeListener(_className)
        _dataManipulatorManager.mergeCategories.removeListener(_className)
        _dataManipulatorManager.deleteCategories.removeListener(_className)
        _dataManipulatorManager.deleteRandomRecords.removeListener(_className)
        _dataManipulatorManager.autoBackup.removeListener(_className)

        _selectedSrcCategories.clear()
        _dstCategory = null
    }

    /**
     * Processes an import file picked while this screen was not handling results.
     */
    fun onResume() {
        handleOrphanImportFile()
    }

    /**
     * Stores the don't-show-again choice for the SAF warning, then requests the writable path.
     */
    fun onSAWWarningDialogOkPressed(notShowInTheFuture: Boolean) {
        _hintManager.setDisplayed(HintManager.Types.SHOW_SAF_WARNING_DIALOG, notShowInTheFuture)
        askWritablePath()
    }

    /**
     * The FAQ link depends on the system UI language; a blank link opens nothing.
     */
    fun onShowFaqPressed() {
        val link = _remoteLinksConfig.getFaqLink(LanguageUtils.toLanguageCode(_osService.uiLanguage))
        if (!link.isNullOrBlank()) {
            _systemIntegrationService?.openLink(link)
        }
    }

    /**
     * A negative id selects the root, any other id loads that category from the database. With
     * sources present, the move or copy prompt gets their counts; MERGING sets the destination but
     * prompts nothing.
     */
    fun onSrcCategorySelected(actionType: ItemsActionType, dstCategoryId: Int) {
        _dstCategory = if (dstCategoryId >= 0) {
            DataCategoryInfo.Regular(_databaseModel.database.getBaseById(dstCategoryId))
        } else DataCategoryInfo.Root

        if (_selectedSrcCategories.isNotEmpty()) {
            val numberOfWords = _selectedSrcCategories.sumOf { it.getRecordSize(true) }
            val categoriesInfo = AffectedCategoriesInfo(
                numberOfAffectedCategories = _selectedSrcCategories.size,
                numberOfAffectedWordsInCategories = numberOfWords,
            )
            when (actionType) {
                ItemsActionType.MOVING -> askAgainAboutMovingRecords.act(categoriesInfo)
                ItemsActionType.COPYING -> askAgainAboutCopyingRecords.act(categoriesInfo)
                ItemsActionType.MERGING -> {}
            }
        }
    }

    /**
     * One-shot flag: the dialog appears once and the preference is reset, so later starts skip it
     * until the flag is set again.
     */
    fun onStart() {
        if (_preferenceParams.getParam(PreferenceParams.Types.AUTO_PLAYER_GOES_INTO_BACKGROUND, false)) {
            showDialogAutoPlayerInBackgroundMode.show()
            _preferenceParams.setParam(PreferenceParams.Types.AUTO_PLAYER_GOES_INTO_BACKGROUND, false)
        }
    }

    /**
     * Stores the categories to export before either dialog shows, because exportCategories reads
     * them at the end of the flow.
     */
    fun onStartExport(exportCategories: List<IBase>) {
        scope.launch {
            _uiStatesProvider.exportCategoriesUiStates.exportCategories.setValueSync(exportCategories)
            if (!_preferenceParams.getParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_EXPORT_FILE_BROWSER, false)) {
                dialogExportInstructions.show()
            } else {
                showSAFWarningDialog()
            }
        }
    }

    /**
     * Shows the instructions first unless the user opted out, then opens the picker with remote
     * files disabled.
     */
    fun onStartImportLocal() {
        if (!_preferenceParams.getParam(PreferenceParams.Types.NOT_SHOW_MESSAGE_FOR_CSV_FILE_BROWSER, false)) {
            dialogImportInstructions.show()
        } else {
            startImport(false)
        }
    }

    fun onStartImportPressed() {
        showImportOptionsBottomSheet.show()
    }

    /**
     * Remote files are offered only to premium users.
     */
    fun onStartImportWithRemote() {
        startImport(isPremiumVersion)
    }

    /**
     * Clears only the copy, move and merge selection; the delete selections remain.
     */
    fun onStop() {
        _selectedSrcCategories.clear()
        _dstCategory = null
    }

    /**
     * With a signed account, the backup date is shown when the app version code equals
     * VERSION_CODE_FOR_DEEPL_FIXES or the user information is not empty, and only if a last backup
     * date exists; every other case sends show false. A Success holding null sends nothing.
     */
    fun onSynchronizationMenuItemInfoUpdate() {
        scope.launch {
            val result = _googleSigner.getSignedAccount()
            ((result as? Success)?.value as UserInformation?)?.let { userInfo ->
                val databaseHandler = _databaseModel.database
                if (_appPropertiesRepository.getCurrentVersion().versionCode == AppVersion.VERSION_CODE_FOR_DEEPL_FIXES.id ||
                    userInfo.isNotEmpty()
                ) {
                    databaseHandler.getGameOption().lastBackupDate?.let {
                        updateSynchronizationDescriptionItem.act(
                            SynchronizationDescriptionInfo(
                                show = true,
                                lastBackupDate = it
                            )
                        )
                    } ?: run {
                        updateSynchronizationDescriptionItem.act(
                            SynchronizationDescriptionInfo(
                                show = false
                            )
                        )
                    }
                } else {
                    updateSynchronizationDescriptionItem.act(
                        SynchronizationDescriptionInfo(
                            show = false
                        )
                    )
                }
            }
            // A failed sign-in lookup hides the description.
            if (result is FailureResult) {
                updateSynchronizationDescriptionItem.act(
                    SynchronizationDescriptionInfo(
                        show = false
                    )
                )
            }
        }
    }

    /**
     * Shows a progress dialog around the Google Sheet import; a missing import service hides it
     * and returns at once.
     */
    internal suspend fun performGoogleSheetImport(googleSheet: GoogleSheetInfo) {
        progressDialog.show()
        val importService = _serviceProvider.googleSheetImportService ?: run {
            progressDialog.hide()
            return
        }
        val result = importService.import(
            ImportInput.GoogleDrive(
                googleSheet.fileId,
                googleSheet.fileName
            )
        )
        when (result) {
            is Success -> {
                val value = result.value as ImportResultInfo
                when (value.type) {
                    ImportResultType.SUCCESS -> {
                        // Navigation happens only when exactly one category was imported; with
                        // several, only the success toast is shown.
                        if (value.importedCategoriesIds.size == 1) {
                            navigateToCategory.act(NavigationHierarchyInfo.ToImportedCategory(value.importedCategoriesIds[0]))
                        }
                        toastGoogleSheetImportDialog.show(Success(ImportResultInfo(ImportResultType.SUCCESS)))
                    }

                    ImportResultType.EMPTY -> {
                        toastGoogleSheetImportDialog.show(FailureResult(CodedError(ImportErrorType.EMPTY_FILE, null, null)))
                    }

                    ImportResultType.CANCEL -> {}
                }

            }

            is FailureResult -> {
                // The error is cast to CodedError so its message and cause can be logged before it
                // is shown unchanged.
                val error = result.error as CodedError
                val message = error.message2
                val throwable = error.cause
                _log.error(message, throwable ?: Exception(message))
                toastGoogleSheetImportDialog.show(FailureResult(error))
            }

            null -> {}
        }
        // Reached after every result branch, so the dialog closes on success, empty, cancel,
        // failure and null.
        progressDialog.hide()
    }

    /**
     * Optionally remembers the file location for the matching transfer mode, runs the import
     * service and reports the result; a missing import service returns after the path was stored.
     */
    internal suspend fun performImport(fileInformation: FileInformation, storePath: Boolean = true) {
        // With storePath true, remote files are remembered under IMPORT_WITH_REMOTE_PATHS and
        // local ones under IMPORT.
        if (storePath) {
            if (fileInformation.isRemoteFile()) {
                _transferHelper.setPath(TransferMode.IMPORT_WITH_REMOTE_PATHS, fileInformation.uri)
            } else {
                _transferHelper.setPath(TransferMode.IMPORT, fileInformation.uri)
            }
        }
        val importService = _serviceProvider.importService ?: return
        val result = importService.importFile(fileInformation)
        when (result) {
            is Success -> {
                val value = result.value as ImportResultInfo
                when (value.type) {
                    ImportResultType.SUCCESS -> {
                        if (value.importedCategoriesIds.size == 1) {
                            // The file is deleted only when flagged for it and located in the
                            // cache, and only in the single-category branch; imports of several
                            // categories keep it.
                            if (fileInformation.deleteAfterImport && _fileService.isFileInCache(fileInformation.uri)) {
                                _fileService.deleteFile(fileInformation.uri)
                            }
                            navigateToCategory.act(NavigationHierarchyInfo.ToImportedCategory(value.importedCategoriesIds[0]))
                        }
                        toastImportDialog.show(Success(ImportResultInfo(ImportResultType.SUCCESS)))
                    }

                    ImportResultType.EMPTY -> {
                        toastImportDialog.show(FailureResult(CodedError(ImportErrorType.EMPTY_FILE, null, null)))
                    }

                    ImportResultType.CANCEL -> {}
                }

            }

            is FailureResult -> {
                // Failures are shown without logging, unlike the Google Sheet path.
                val error = result.error
                toastImportDialog.show(FailureResult(error))
            }

            null -> {}
        }
    }

    /**
     * A null duration starts no purchase flow.
     */
    private fun runExtendedPurchaseFlow(purchaseDurationType: PurchaseDurationType?) {
        if (purchaseDurationType != null) {
            runExtendedPurchaseFlow.act(purchaseDurationType)
        }
    }

    /**
     * Shows the SAF warning until its hint is marked displayed, after that goes straight to the
     * path picker.
     */
    private fun showSAFWarningDialog() {
        if (!_hintManager.isDisplayed(HintManager.Types.SHOW_SAF_WARNING_DIALOG)) {
            dialogSAFWarning.show()
        } else {
            askWritablePath()
        }
    }

    /**
     * Launched because exportCategories suspends while the subscription callback does not.
     */
    private fun onExportCategoriesDialogResult(result: ExportCategoriesResult) {
        scope.launch { exportCategories(result) }
    }

    /**
     * Maps the chosen import option to the local, remote or Google Sheet flow.
     */
    private fun onImportCategoriesDialogResult(result: ImportOptionsType) {
        scope.launch {
            when (result) {
                ImportOptionsType.ImportLocal -> onStartImportLocal()
                ImportOptionsType.ImportWithRemote -> onStartImportWithRemote()
                ImportOptionsType.ImportGoogleSheets -> startGoogleSheetImport()
            }
        }
    }

    /**
     * Uses an empty UserInformation when the Drive lookup fails; the email query parameter is
     * added only when an email is known, and a blank picker URL opens nothing.
     */
    internal fun startGoogleSheetImport() {
        scope.launch {
            var userInformation = UserInformation()
            (_googleDriveRepository.getUserInformation(GoogleDriveAccessType.GoogleSheet) as? Success)?.let {
                userInformation = it.value as UserInformation
            }
            val picker = _remoteLinksConfig.googleSheetPickerUrl
            if (!picker.isNullOrBlank()) {
                val queryParam = userInformation.email?.let { listOf(LinkParameter("email", it)) }.orEmpty()
                _systemIntegrationService?.openLoginLink(picker, queryParam)
            }
        }
    }

    /**
     * A missing picker service or a null result ends quietly; other results go through
     * handlePickedImportFile.
     */
    private fun startImport(supportRemote: Boolean) {
        scope.launch {
            val filePicker = _serviceProvider.filePickerService ?: return@launch
            val result = filePicker.requestFile(FilePickerType.IMPORT_FILE, supportRemote)
            if (result != null) {
                handlePickedImportFile(result as Result)
            }
        }
    }

    /**
     * Logs the error, synthesizing an Exception when there is no cause, and shows it re-coded as
     * ERROR_GOOGLE_SHEET with the original message and cause.
     */
    internal fun triggerGoogleSheetError(error: CodedError) {
        val message = error.message2
        val throwable = error.cause
        _log.error(message, throwable ?: Exception(message))
        toastGoogleSheetImportDialog.show(
            FailureResult(
                CodedError(
                    ImportErrorType.ERROR_GOOGLE_SHEET,
                    message,
                    throwable
                )
            )
        )
    }
}
