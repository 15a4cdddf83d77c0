/*
 * Backs a screen where the user selects records and subcategories under a parent category and then
 * copies, moves, merges or deletes them. For copy and move, the selection is stored and the
 * categories to exclude are fetched. A destination picker is then shown, and the chosen
 * destination is turned into a count of affected items for a confirmation prompt. Only after
 * confirmation is a data intent handed to the matching worker of the coordinator. Merge stores the
 * same shared selection and asks for a new subcategory, whose creation event starts the merge
 * worker. Deletion keeps its own selection, and the worker listeners registered in onInit and
 * removed in onReset report progress, completion and errors through the exposed state objects.
 */
package com.syladex.fc.presentation.features.category_navigation.view_models

import app.grammar.LanguagePair2
import tts.TtsSettingsMode
import app.tts.TtsManager
import app.util2.Logger
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.app.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.app.states.replayed.ReplayedVisibleState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.data.coordinators.DataManipulationCoordinator
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.MainModel
import com.syladex.fc.data.models.UserCategoryModel
import com.syladex.fc.data.repositories.LanguageRepository
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.domain.value_objects.infos.DataCategoryInfo
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo
import com.syladex.fc.presentation.enums.ItemsActionType
import com.syladex.fc.presentation.features.category_navigation.items.CategoryNavigationSelectedItems
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.data_manipulation.intents.copy.CopyRecordsDataIntent
import com.syladex.fc.services.data_manipulation.intents.delete.DeleteRecordsDataIntent
import com.syladex.fc.services.data_manipulation.intents.merge.MergeCategoriesDataIntent
import com.syladex.fc.services.data_manipulation.intents.move.MoveRecordsDataIntent
import com.syladex.fc.services.data_manipulation.listeners.WorkerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CategoryNavigationViewModel(
    databaseModel: DatabaseModel,
    mainModel: MainModel,
    userCategoryModel: UserCategoryModel,
    languageRepository: LanguageRepository,
    ttsManager: TtsManager,
    billingService: BillingService,
    dataManipulatorManager: DataManipulationCoordinator,
    remoteLinksConfig: RemoteLinksConfig,
    systemIntegrationService: SystemIntegrationService?,
    useCasesProvider: UseCasesProvider,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {
    /**
     * Key under which every worker listener is registered in onInit and removed in onReset; init
     * sets it to the simple class name.
     */
    private val _className: String
    private val _databaseModel: DatabaseModel
    private val _mainModel: MainModel
    private val _userCategoryModel: UserCategoryModel
    private val _languageRepository: LanguageRepository
    private val _ttsManager: TtsManager
    private val _billingService: BillingService
    /**
     * Coordinator whose copyRecords, moveRecords, mergeCategories, deleteRecords and autoBackup
     * workers are each driven by one listener and one kind of intent.
     */
    private val _dataManipulatorManager: DataManipulationCoordinator
    private val _remoteLinksConfig: RemoteLinksConfig
    /**
     * May be null, in which case onEmailPressed does nothing.
     */
    private val _systemNavigatorService: SystemIntegrationService?
    private val _useCasesProvider: UseCasesProvider
    private val _log: Logger

    //-------------------------------------------------------------------------
    private var _dstCategory: DataCategoryInfo? = null
    /**
     * This parent and the two lists below form one selection shared by copy, move and merge; each
     * new start overwrites it, and the workers read it only later, after confirmation or
     * subcategory creation.
     */
    private var _selectedParentCategory: IBase? = null
    private var _selectedRecords: MutableList<IRecord> = ArrayList()
    private var _selectedSubCategories: MutableList<IBase> = ArrayList()
    /**
     * Deletion uses its own selection; onStop and onReset leave these three untouched, and only
     * declining in onDeletingRecordsPressed clears them.
     */
    private var _selectedForDeletingParentCategory: IBase? = null
    private var _selectedForDeletingRecords: MutableList<IRecord> = ArrayList()
    private var _selectedForDeletingSubCategories: MutableList<IBase> = ArrayList()
    /**
     * Set by onCreate; together with the next flag it lets onStart show the imported-category
     * toast at most once per instance.
     */
    private var _afterCategoryImporting = false
    private var _importedCategoryToastIsShowed = false

    //-------------------------------------------------------------------------
    val showImportedCategoryToast: VisibleState = VisibleState(scope)

    //-------------------------------------------------------------------------
    val showToastAboutEmptySaying: VisibleState = VisibleState(scope)

    val closeSignal: SignalProperty<Boolean> = SignalProperty(scope)

    /**
     * Opens the destination picker with the action type, the categories to exclude and
     * deleteSrcItems, which is true for moving and false for copying.
     */
    val showSelectDestinationCategoryPopupDialog: ExtendedVisibleState<SelectDestinationCategoryInfo> =
        ExtendedVisibleState<SelectDestinationCategoryInfo>(scope)

    val showDialogSelectAtLeastTwoItemsForMerging: VisibleState = VisibleState(scope)

    val showCopyRecordsErrorDialog: ReplayedVisibleState = ReplayedVisibleState(scope)

    val showMoveRecordsErrorDialog: ReplayedVisibleState = ReplayedVisibleState(scope)

    val showMergeRecordsErrorDialog: ReplayedVisibleState = ReplayedVisibleState(scope)

    val showDeleteRecordsErrorDialog: ReplayedVisibleState = ReplayedVisibleState(scope)

    val showAutoBackupErrorDialog: ReplayedVisibleState = ReplayedVisibleState(scope)

    /**
     * This action and the other after-actions below are passed to the worker listeners and are
     * also fired by the matching error-dialog handlers.
     */
    val actAfterCopyRecords: ActionState = ActionState(scope)

    val actAfterMoveRecords: ActionState = ActionState(scope)

    val actAfterMergeRecords: ActionState = ActionState(scope)

    val actAfterDeleteRecords: ActionState = ActionState(scope)

    //-------------------------------------------------------------------------
    val updateCopyProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(scope)

    val updateMoveProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(scope)

    val updateMergeProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(scope)

    val updateDeleteProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(scope)

    val updateAutoBackupProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(scope)

    //-------------------------------------------------------------------------
    val askAgainAboutMovingRecords: ExtendedActionState<AffectedWordsInfo> =
        ExtendedActionState(scope)

    /**
     * Answer comes back through onAgainCopyingRecordsPressed.
     */
    val askAgainAboutCopyingRecords: ExtendedActionState<AffectedWordsInfo> =
        ExtendedActionState(scope)

    /**
     * Payload is the total number of selected items; the answer comes back through
     * onDeletingRecordsPressed.
     */
    val askAboutDeletingRecords: ExtendedActionState<Int> = ExtendedActionState(scope)

    //-------------------------------------------------------------------------
    val updateAfterUserSubCategoryCreation: ExtendedActionState<IBase> = ExtendedActionState(scope)

    val updateAfterUserCategoryRename: ExtendedActionState<IBase> = ExtendedActionState(scope)

    //-------------------------------------------------------------------------
    val adsLoadingProgressDialog: VisibleState = VisibleState(scope)

    /**
     * Shown when a user without premium tries to merge at least two items.
     */
    val showDialogMergingCategoriesAsPremium: VisibleState = VisibleState(scope)

    /**
     * Stores the selection, then asynchronously fetches getCategoryTree for the selected
     * subcategories. The excluded list is the parent plus that result, so the picker hides them.
     * If the result is not Success, no picker appears, but the selection stays stored.
     */
    private fun copyCategories(
        parentCategory: IBase, selectedItems: CategoryNavigationSelectedItems
    ) {
        _selectedParentCategory = parentCategory
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedRecords.addAll(selectedItems.records)
        _selectedSubCategories.addAll(selectedItems.subCategories)
        scope.launch {
            val result = _useCasesProvider.database.getCategoryTree.execute(selectedItems.subCategories)
            if (result is Success) {
                // The parent is placed first; the tree result is cast to a list of IBase before
                // concatenation.
                val excludedItems: List<IBase> = listOf(parentCategory) + (result.value as List<IBase>)
                showSelectDestinationCategoryPopupDialog.show(
                    SelectDestinationCategoryInfo(
                        ItemsActionType.COPYING,
                        excludedItems,
                        false
                    )
                )
            }
        }
    }

    /**
     * Lazy, so each listener is built on first use in onInit; each one binds one worker to its
     * progress state, completion action and error dialog.
     */
    private val _copyWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateCopyProgressDialog, actAfterCopyRecords, showCopyRecordsErrorDialog
        )
    }
    private val _moveWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateMoveProgressDialog, actAfterMoveRecords, showMoveRecordsErrorDialog
        )
    }
    private val _mergeWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateMergeProgressDialog, actAfterMergeRecords, showMergeRecordsErrorDialog
        )
    }

    //---------------------------------------------------------------------------------
    private val _deleteWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateDeleteProgressDialog, actAfterDeleteRecords, showDeleteRecordsErrorDialog
        )
    }
    /**
     * Auto-backup has no follow-up action, and its errors go to the showAutoBackupErrorDialog
     * state.
     */
    private val _autoBackupWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateAutoBackupProgressDialog, null, showAutoBackupErrorDialog
        )
    }

    //---------------------------------------------------------------------------------
    private fun copyWords() {
        if (_dstCategory != null && _selectedParentCategory != null) {
            val model: CopyRecordsDataIntent?
            if (_dstCategory is DataCategoryInfo.Root) {
                model = CopyRecordsDataIntent(
                    _dstCategory!!, _selectedParentCategory!!, emptyList(), _selectedSubCategories
                )
            } else if (_dstCategory is DataCategoryInfo.Regular) {
                model = CopyRecordsDataIntent(
                    _dstCategory!!, _selectedParentCategory!!, _selectedRecords, _selectedSubCategories
                )
            } else {
                model = null
            }
            if (model != null) {
                _dataManipulatorManager.copyRecords.runWorker(model)
            }
        }
    }

    /**
     * Read from the billing service on every access; not cached.
     */
    val isPremium: Boolean
        get() = _billingService.isPremium()

    /**
     * Declining clears only the destination; the shared selection stays until the next start,
     * onStop or onReset.
     */
    fun onAgainCopyingRecordsPressed(isCopy: Boolean) {
        if (isCopy == true) {
            copyWords()
        } else {
            _dstCategory = null
        }
    }

    //---------------------------------------------------------------------------------
    fun onAgainMovingRecordsPressed(isMove: Boolean) {
        if (isMove == true) {
            moveWords()
        } else {
            _dstCategory = null
        }
    }

    //---------------------------------------------------------------------------------
    fun onAutoBackupErrorDialogPressed(isWriteEmail: Boolean) {
        showAutoBackupErrorDialog.hide()
        if (isWriteEmail == true) {
            onEmailPressed()
        }
    }

    /**
     * The after-copy action fires even on the error path, before the optional feedback email.
     */
    fun onCopyRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showCopyRecordsErrorDialog.hide()
        actAfterCopyRecords.act()
        if (isWriteEmail == true) {
            onEmailPressed()
        }
    }

    //---------------------------------------------------------------------------------
    fun onCopyWordsPressed(
        parentCategory: IBase,
        selectedItems: CategoryNavigationSelectedItems
    ) {
        // An empty selection is ignored without storing anything or showing the picker.
        if (selectedItems.isNotEmpty()) {
            copyCategories(parentCategory, selectedItems)
        }
    }

    /**
     * Stores the import flag before init() from the base ViewModel runs, so onStart can read it
     * later.
     */
    fun onCreate(afterCategoryImporting: Boolean) {
        _afterCategoryImporting = afterCategoryImporting
        init()
    }

    //---------------------------------------------------------------------------------
    fun onCreateSubCategoryPressed(parentCategory: IBase) {
        // Sends the current language pair and parent to the main model; the onInit subscription
        // later forwards afterUserSubCategoryCreation events to
        // updateAfterUserSubCategoryCreation.
        _mainModel.addNewUserSubCategorySignal.signal(
            MainModel.CategoryInformation(
                _languageRepository.getLanguagePair(),
                parentCategory
            )
        )
    }

    fun onDeleteRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showDeleteRecordsErrorDialog.hide()
        actAfterDeleteRecords.act()
        if (isWriteEmail == true) {
            onEmailPressed()
        }
    }

    //---------------------------------------------------------------------------------
    fun onDeleteWordsPressed(
        srcCategory: IBase,
        selectedItems: CategoryNavigationSelectedItems
    ) {
        // Replaces any previous pending deletion, then asks for confirmation with records plus
        // subcategories as the count.
        if (selectedItems.isNotEmpty()) {
            _selectedForDeletingParentCategory = srcCategory
            _selectedForDeletingSubCategories.clear()
            _selectedForDeletingSubCategories.addAll(selectedItems.subCategories)
            _selectedForDeletingRecords.clear()
            _selectedForDeletingRecords.addAll(selectedItems.records)
            askAboutDeletingRecords.act(selectedItems.size)
        }
    }

    //---------------------------------------------------------------------------------
    private fun deleteWords() {
        if (_selectedForDeletingParentCategory != null) {
            if (!_selectedForDeletingRecords.isEmpty() || !_selectedForDeletingSubCategories.isEmpty()) {
                val model = DeleteRecordsDataIntent(
                    _selectedForDeletingParentCategory!!,
                    _selectedForDeletingSubCategories,
                    _selectedForDeletingRecords
                )
                _dataManipulatorManager.deleteRecords.runWorker(model)
            }
        }
    }

    fun onDeletingRecordsPressed(isDelete: Boolean) {
        if (isDelete == true) {
            deleteWords()
        } else {
            _selectedForDeletingRecords.clear()
            _selectedForDeletingSubCategories.clear()
            _selectedForDeletingParentCategory = null
        }
    }

    //---------------------------------------------------------------------------------
    fun onDestroy() {
        // Delegates to reset() from the base class, which the onReset override below complements
        // by unregistering the listeners.
        reset()
    }

    fun onEditCategoryPressed(category: IBase) {
        _mainModel.editUserCategorySignal.signal(
            MainModel.CategoryInformation(
                _languageRepository.getLanguagePair(),
                category
            )
        )
    }

    fun onEditSubCategoryPressed(subCategory: IBase) {
        _mainModel.editUserSubCategorySignal.signal(
            MainModel.CategoryInformation(
                _languageRepository.getLanguagePair(),
                subCategory
            )
        )
    }

    /**
     * Does nothing when the configured support address is blank or no integration service was
     * supplied.
     */
    fun onEmailPressed() {
        val supportEmail = _remoteLinksConfig.mainSupportEmail
        if (!supportEmail.isBlank()) {
            if (_systemNavigatorService != null) {
                _systemNavigatorService.sendFeedbackEmail(supportEmail)
            }
        }
    }

    /**
     * All five listeners share the _className key, so registering again replaces rather than
     * duplicates only if the coordinator keys by name. Creating a merging subcategory completes a
     * merge started in mergeCategories(parent, items).
     */
    override fun onInit() {
        _dataManipulatorManager.copyRecords.registerListener(_className, _copyWordsWorkerListener)
        _dataManipulatorManager.moveRecords.registerListener(_className, _moveWordsWorkerListener)
        _dataManipulatorManager.mergeCategories.registerListener(
            _className,
            _mergeWordsWorkerListener
        )
        _dataManipulatorManager.deleteRecords.registerListener(
            _className,
            _deleteWordsWorkerListener
        )
        _dataManipulatorManager.autoBackup.registerListener(_className, _autoBackupWorkerListener)
        subscribe(_userCategoryModel.afterUserSubCategoryCreation) { subCategory ->
            updateAfterUserSubCategoryCreation.act(subCategory)
        }
        // Second half of merging: the newly created subcategory becomes the merge destination for
        // the stored selection.
        subscribe(_userCategoryModel.afterMergingSubCategoryCreation) { subCategory ->
            mergeCategories(subCategory)
        }
        subscribe(_userCategoryModel.afterUserCategoryRename) { category ->
            updateAfterUserCategoryRename.act(category)
        }
        subscribe(_userCategoryModel.afterUserSubCategoryRename) { category ->
            updateAfterUserCategoryRename.act(category)
        }
    }

    //---------------------------------------------------------------------------------
    fun onMergeCategoriesPressed(
        parentCategory: IBase,
        selectedItems: CategoryNavigationSelectedItems
    ) {
        // Counts both kinds of item before checking premium. One record plus one subcategory gives
        // 2 and proceeds; a single subcategory gives 1 and shows the hint dialog.
        val selectedCount: Int = selectedItems.subCategories.size + selectedItems.records.size
        if (selectedCount > 1) {
            val hasPremium: Boolean = _billingService.isPremium()
            if (hasPremium == true) {
                mergeCategories(parentCategory, selectedItems)
            } else {
                showDialogMergingCategoriesAsPremium.show()
            }
        } else {
            showDialogSelectAtLeastTwoItemsForMerging.show()
        }
    }

    /**
     * Starts no worker itself. It stores the shared selection and requests a new subcategory, and
     * the worker runs only when afterMergingSubCategoryCreation delivers that category.
     */
    private fun mergeCategories(
        parentCategory: IBase, selectedItems: CategoryNavigationSelectedItems
    ) {
        _selectedParentCategory = parentCategory
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedRecords.addAll(selectedItems.records)
        _selectedSubCategories.addAll(selectedItems.subCategories)
        val languagePair = parentCategory.languagePair
        // Asks the user to create the category the selected items are merged into
        _userCategoryModel.userCategorySignal.value =
            UserCategoryModel.InputInfo.MergeSubCategories(LanguagePair2(languagePair), parentCategory)
    }

    fun onMergeRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showMergeRecordsErrorDialog.hide()
        actAfterMergeRecords.act()
        if (isWriteEmail == true) {
            onEmailPressed()
        }
    }

    fun onMoveRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showMoveRecordsErrorDialog.hide()
        actAfterMoveRecords.act()
        if (isWriteEmail == true) {
            onEmailPressed()
        }
    }

    fun onMoveWordsPressed(
        parentCategory: IBase,
        selectedItems: CategoryNavigationSelectedItems
    ) {
        if (selectedItems.isNotEmpty()) {
            moveCategories(parentCategory, selectedItems)
        }
    }

    /**
     * Unregisters every listener by key and clears the copy/move/merge state; the deletion
     * selection is left as it is.
     */
    override fun onReset() {
        _dataManipulatorManager.copyRecords.removeListener(_className)
        _dataManipulatorManager.moveRecords.removeListener(_className)
        _dataManipulatorManager.mergeCategories.removeListener(_className)
        _dataManipulatorManager.deleteRecords.removeListener(_className)
        _dataManipulatorManager.autoBackup.removeListener(_className)
        _dstCategory = null
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedParentCategory = null
        _dstCategory = null
    }

    /**
     * Same call as onSpeakPressed; the premium status is read at each call and passed to the TTS
     * manager.
     */
    fun onSpeak(word: IWord) {
        _ttsManager.speakWord(word, TtsSettingsMode.GENERAL, _billingService.isPremium())
    }

    fun onSpeakPressed(word: IWord) {
        _ttsManager.speakWord(word, TtsSettingsMode.GENERAL, _billingService.isPremium())
    }

    fun onSpeakSkipped() {
        showToastAboutEmptySaying.show()
    }

    /**
     * A negative id selects Root; otherwise the category is looked up by id. Records in selected
     * subcategories are summed with getRecordSize(true). Loose records count as affected for
     * Regular and as not affected for Root, matching copyWords and moveWords. For 2 subcategories
     * holding 10 and 5 words plus 3 records, Root gives (2, 15, 0, 3) and Regular gives (2, 15, 3,
     * 0).
     */
    fun onSrcCategorySelected(actionType: ItemsActionType, dstCategoryId: Int) {
        if (dstCategoryId >= 0) {
            val selectedCategory = _databaseModel.database.getBaseById(dstCategoryId)
            _dstCategory = DataCategoryInfo.Regular(selectedCategory)
        } else {
            _dstCategory = DataCategoryInfo.Root
        }
        // If onStop already cleared the parent, no prompt is shown, but the destination chosen
        // above stays set.
        if (_dstCategory != null && _selectedParentCategory != null) {
            var numberOfAffectedWordsInCategories = 0
            for (item in _selectedSubCategories) {
                numberOfAffectedWordsInCategories += item.getRecordSize(true)
            }
            val numberOfAffectedWords: Int = _selectedRecords.size
            val affectedWordsInfo: AffectedWordsInfo
            if (_dstCategory is DataCategoryInfo.Root) {
                affectedWordsInfo = AffectedWordsInfo(
                    _selectedSubCategories.size,
                    numberOfAffectedWordsInCategories,
                    0,
                    numberOfAffectedWords
                )
            } else if (_dstCategory is DataCategoryInfo.Regular) {
                affectedWordsInfo = AffectedWordsInfo(
                    _selectedSubCategories.size,
                    numberOfAffectedWordsInCategories,
                    numberOfAffectedWords,
                    0
                )
            } else {
                affectedWordsInfo = AffectedWordsInfo(0, 0, 0, 0)
            }
            // MERGING triggers nothing here, because merging chooses its destination by creating a
            // subcategory instead.
            when (actionType) {
                ItemsActionType.COPYING -> askAgainAboutCopyingRecords.act(affectedWordsInfo)
                ItemsActionType.MERGING -> {}
                ItemsActionType.MOVING -> askAgainAboutMovingRecords.act(affectedWordsInfo)
            }
        }
    }

    /**
     * The flag pair keeps the toast to one showing even though onStart runs on every start.
     */
    fun onStart() {
        if (_afterCategoryImporting && !_importedCategoryToastIsShowed) {
            _importedCategoryToastIsShowed = true
            showImportedCategoryToast.show()
        }
    }

    /**
     * Clearing the shared selection here means a copy or move confirmation answered after stopping
     * finds no parent and starts nothing, and a later merge creation event returns early.
     */
    fun onStop() {
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedParentCategory = null
        _dstCategory = null
    }

    //---------------------------------------------------------------------------------
    private fun mergeCategories(dstCategory: IBase) {
        if (_selectedSubCategories.isEmpty() && _selectedRecords.isEmpty()) {
            return
        }

        // If we are here, then a new category was added

        //---------------------------------------------------------------------
        val model: MergeCategoriesDataIntent = MergeCategoriesDataIntent(
            DataCategoryInfo.Regular(dstCategory), _selectedSubCategories, _selectedRecords
        )
        _dataManipulatorManager.mergeCategories.runWorker(model)
    }

    /**
     * Same flow as copyCategories but tagged MOVING and with deleteSrcItems set to true.
     */
    private fun moveCategories(
        parentCategory: IBase, selectedItems: CategoryNavigationSelectedItems
    ) {
        _selectedParentCategory = parentCategory
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedRecords.addAll(selectedItems.records)
        _selectedSubCategories.addAll(selectedItems.subCategories)
        scope.launch {
            val result = _useCasesProvider.database.getCategoryTree.execute(
                selectedItems.subCategories
            )
            if (result is Success) {
                val excludedItems: List<IBase> = listOf(parentCategory) + (result.value as List<IBase>)
                showSelectDestinationCategoryPopupDialog.show(
                    SelectDestinationCategoryInfo(
                        ItemsActionType.MOVING,
                        excludedItems,
                        true
                    )
                )
            }
        }
    }

    //---------------------------------------------------------------------------------
    private fun moveWords() {
        if (_dstCategory != null && _selectedParentCategory != null) {
            val model: MoveRecordsDataIntent?
            if (_dstCategory is DataCategoryInfo.Root) {
                model = MoveRecordsDataIntent(
                    _dstCategory!!, _selectedParentCategory!!, emptyList(), _selectedSubCategories
                )
            } else if (_dstCategory is DataCategoryInfo.Regular) {
                model = MoveRecordsDataIntent(
                    _dstCategory!!, _selectedParentCategory!!, _selectedRecords, _selectedSubCategories
                )
            } else {
                model = null
            }
            if (model != null) {
                _dataManipulatorManager.moveRecords.runWorker(model)
            }
        }
    }

    /**
     * Picker input: excludedCategories holds the source parent and the getCategoryTree result;
     * deleteSrcItems tells moving from copying.
     */
    data class SelectDestinationCategoryInfo(
        val actionType: ItemsActionType,
        val excludedCategories: List<IBase>,
        val deleteSrcItems: Boolean
    )

    /**
     * numberOfNotAffectedWords counts selected records that are left out because the destination
     * is Root; numberOfAffectedWords counts them when the destination is Regular.
     */
    data class AffectedWordsInfo(
        val numberOfAffectedCategories: Int,
        val numberOfAffectedWordsInCategories: Int,
        val numberOfAffectedWords: Int,
        val numberOfNotAffectedWords: Int
    )

    /**
     * Copies the constructor arguments into the private fields and sets _className, which serves
     * as the listener key in onInit and onReset.
     */
    init {
        _className = CategoryNavigationViewModel::class.java.getSimpleName()
        _databaseModel = databaseModel
        _mainModel = mainModel
        _userCategoryModel = userCategoryModel
        _languageRepository = languageRepository
        _ttsManager = ttsManager
        _billingService = billingService
        _dataManipulatorManager = dataManipulatorManager
        _remoteLinksConfig = remoteLinksConfig
        _systemNavigatorService = systemIntegrationService
        _useCasesProvider = useCasesProvider
        _log = log
    }
}
