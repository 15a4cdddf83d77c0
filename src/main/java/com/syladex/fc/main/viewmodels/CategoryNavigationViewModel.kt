/*
 * Backs a category navigation screen. It stores the records and subcategories the user selected in
 * a source category, then asks the view for a destination or a confirmation. Once confirmed, it
 * passes copy, move or delete intents to the workers of the data manipulation manager. Worker
 * progress, completion and errors return through listeners that onInit registers and onReset
 * removes, and reach the view through the state and action properties. Copy and move share one
 * selection and one destination, with _deleteSrcItems choosing which confirmation follows. Delete
 * keeps its own selection, so a copy or move in progress and a delete never overwrite each other.
 */
package com.syladex.fc.main.viewmodels

import P2.c_2 as TtsManager

import W4.K_2 as CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.IWord
import com.syladex.fc.billing.BillingService
import com.syladex.fc.data_layer.repositories.LanguageRepository
import com.syladex.fc.dialogfragments.models.UserCategoryModel
import com.syladex.fc.dialogs.info.ProgressDialogInfo
import com.syladex.fc.main.data_manipulation.listeners.WorkerListener
import com.syladex.fc.main.data_manipulation.managers.DataManipulationManager
import com.syladex.fc.main.intents.copy.CopyRecordsDataIntent
import com.syladex.fc.main.intents.delete.DeleteRecordsDataIntent
import com.syladex.fc.main.intents.move.MoveRecordsDataIntent
import com.syladex.fc.main.models.MainModel
import com.syladex.fc.main.views.CategoryNavigationSelectedItems
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.mvp.states.replayed.ReplayedExtendedActionState
import com.syladex.fc.mvp.states.replayed.ReplayedVisibleState

import app.util2.Logger
import S2.b_2 as SpeechCategory

class CategoryNavigationViewModel(
    databaseModel: DatabaseModel,
    mainModel: MainModel,
    userCategoryModel: UserCategoryModel,
    languageRepository: LanguageRepository,
    ttsManager: TtsManager,
    billingService: BillingService,
    dataManipulatorManager: DataManipulationManager,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Key under which onInit registers the listeners and onReset removes them on each worker, so
     * both must use this same value. Every instance of this class produces the same key.
     */
    private val _className = this::class.java.simpleName

    private val _databaseModel = databaseModel
    private val _mainModel = mainModel
    private val _userCategoryModel: UserCategoryModel = userCategoryModel
    private val _languageRepository = languageRepository
    private val _ttsManager = ttsManager
    private val _billingService: BillingService = billingService
    private val _dataManipulatorManager: DataManipulationManager = dataManipulatorManager
    private val _log: Logger = log
    /**
     * Selection shared by copy and move. The press handlers fill it, and onSrcCategorySelected,
     * copyWords and moveWords read it. onReset and onStop clear it.
     */
    private val _selectedRecords: MutableList<IRecord> = mutableListOf()
    private val _selectedSubCategories: MutableList<IBase> = mutableListOf()
    private var _selectedParentCategory: IBase? = null
    /**
     * Set by onSrcCategorySelected from a looked-up id, so it stays null when the id is not found.
     * Declining a copy or move confirmation clears only this field and keeps the selection.
     */
    private var _dstCategory: IBase? = null
    /**
     * The deletion selection is separate from the copy/move selection. onReset and onStop leave it
     * untouched; it is cleared only when the user declines in onDeletingRecordsPressed.
     */
    private var _selectedForDeletingParentCategory: IBase? = null
    private val _selectedForDeletingSubCategories: MutableList<IBase> = mutableListOf()
    private val _selectedForDeletingRecords: MutableList<IRecord> = mutableListOf()
    /**
     * True after a move press and false after a copy press. onSrcCategorySelected uses it to
     * choose between the move and the copy confirmation.
     */
    private var _deleteSrcItems: Boolean = false

    /**
     * Lazy because the listener reads state properties declared further down. An eager initializer
     * would run before those properties are assigned and would capture nulls. Here the listener is
     * built on first access in onInit.
     */
    private val copyWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateCopyProgressDialog,
            actAfterCopyRecords,
            showCopyRecordsErrorDialog
        )
    }

    private val moveWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateMoveProgressDialog,
            actAfterMoveRecords,
            showMoveRecordsErrorDialog
        )
    }

    private val deleteWordsWorkerListener: WorkerListener by lazy {
        CategoryNavigationViewModelWorkerListener(
            updateDeleteProgressDialog,
            actAfterDeleteRecords,
            showDeleteRecordsErrorDialog
        )
    }

    // Auto backup has no follow-up action; its errors open the auto backup error dialog
    private val autoBackupWorkerListener: WorkerListener by lazy {
        // Passing null as the second argument means there is no follow-up action.
        CategoryNavigationViewModelWorkerListener(
            updateAutoBackupProgressDialog,
            null,
            showAutoBackupErrorDialog
        )
    }

    /**
     * Each state is bound to _scope, which comes from the base ViewModel. The view observes these
     * properties to show dialogs, toasts and popups.
     */
    val showToastAboutEmptySaying: VisibleState = VisibleState(_scope)
    val closeSignal: SignalProperty<Boolean> = SignalProperty<Boolean>(_scope)
    val showSelectDestinationCategoryPopupDialog: ExtendedVisibleState<SelectDestinationCategoryInfo> =
        ExtendedVisibleState<SelectDestinationCategoryInfo>(_scope)
    val showCopyRecordsErrorDialog =
        ReplayedVisibleState(_scope)
    val showMoveRecordsErrorDialog =
        ReplayedVisibleState(_scope)
    val showDeleteRecordsErrorDialog =
        ReplayedVisibleState(_scope)
    val showAutoBackupErrorDialog =
        ReplayedVisibleState(_scope)
    val actAfterCopyRecords: ActionState = ActionState(_scope)
    val actAfterMoveRecords: ActionState = ActionState(_scope)
    val actAfterDeleteRecords: ActionState = ActionState(_scope)
    val updateCopyProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    val updateMoveProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    val updateDeleteProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    val updateAutoBackupProgressDialog: ReplayedExtendedActionState<ProgressDialogInfo> =
        ReplayedExtendedActionState<ProgressDialogInfo>(_scope)
    /**
     * The Int is an item count for the confirmation prompt. For copy and move it is the word
     * amount computed in onSrcCategorySelected; for delete it is selectedItems.size.
     */
    val askAgainAboutMovingRecords: ExtendedActionState<Int> = ExtendedActionState<Int>(_scope)
    val askAgainAboutCopyingRecords: ExtendedActionState<Int> = ExtendedActionState<Int>(_scope)
    val askAboutDeletingRecords: ExtendedActionState<Int> = ExtendedActionState<Int>(_scope)
    val writeFeedbackEmail = ActionState(_scope)
    val updateAfterUserSubCategoryCreation = ExtendedActionState<IBase>(_scope)
    val updateAfterUserCategoryRename = ExtendedActionState<IBase>(_scope)

    /**
     * Does nothing unless both a destination and a source category are set, for example after
     * onStop cleared them or the id lookup failed. The selection is not cleared here, so it stays
     * in place until onReset or onStop.
     */
    private fun copyWords() {
        if (_dstCategory != null && _selectedParentCategory != null) {
            val data =
                CopyRecordsDataIntent(
                    _dstCategory!!,
                    _selectedParentCategory!!,
                    _selectedRecords,
                    _selectedSubCategories
                )
            _dataManipulatorManager.copyRecords.runWorker(data)
        }
    }

    /**
     * Runs only when a source category is set and at least one record or subcategory is selected.
     * Otherwise the call silently does nothing.
     */
    private fun deleteWords() {
        if (_selectedForDeletingParentCategory != null
            && (_selectedForDeletingRecords.isNotEmpty()
                    || _selectedForDeletingSubCategories.isNotEmpty())
        ) {
            val data =
                DeleteRecordsDataIntent(
                    _selectedForDeletingParentCategory!!,
                    _selectedForDeletingSubCategories,
                    _selectedForDeletingRecords
                )
            _dataManipulatorManager.deleteRecords.runWorker(data)
        }
    }

    private fun moveWords() {
        if (_dstCategory != null && _selectedParentCategory != null) {
            val data =
                MoveRecordsDataIntent(
                    _dstCategory!!,
                    _selectedParentCategory!!,
                    _selectedRecords,
                    _selectedSubCategories
                )
            _dataManipulatorManager.moveRecords.runWorker(data)
        }
    }

    fun isPremium(): Boolean {
        return _billingService.isPremium
    }

    /**
     * Receives the user's answer to the copy confirmation. Declining drops only the destination,
     * so choosing another destination through onSrcCategorySelected reuses the same selection.
     */
    fun onAgainCopyingRecordsPressed(isCopy: Boolean) {
        if (isCopy) copyWords() else _dstCategory = null
    }

    fun onAgainMovingRecordsPressed(isMove: Boolean) {
        if (isMove) moveWords() else _dstCategory = null
    }

    /**
     * The error dialog is hidden before the optional feedback email action fires.
     */
    fun onAutoBackupErrorDialogPressed(isWriteEmail: Boolean) {
        showAutoBackupErrorDialog.hide()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * After a copy error, the copy follow-up action still runs, just as after success, and then
     * the feedback email is requested if chosen.
     */
    fun onCopyRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showCopyRecordsErrorDialog.hide()
        actAfterCopyRecords.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * An empty selection is ignored. Otherwise the selection replaces the previous one, and the
     * popup receives the selected subcategories plus the source as excluded categories. For
     * example, picking subcategories A and B inside S gives [A, B, S].
     */
    fun onCopyWordsPressed(srcCategory: IBase, selectedItems: CategoryNavigationSelectedItems) {
        if (selectedItems.isNotEmpty()) {
            _selectedParentCategory = srcCategory
            _selectedRecords.clear()
            _selectedSubCategories.clear()
            _selectedRecords.addAll(selectedItems.records)
            _selectedSubCategories.addAll(selectedItems.subCategories)
            _deleteSrcItems = false

            val categories = mutableListOf<IBase>()
            categories.addAll(selectedItems.subCategories)
            categories.add(srcCategory)

            val args = SelectDestinationCategoryInfo(categories, false)
            showSelectDestinationCategoryPopupDialog.show(args)
        }
    }

    /**
     * Delegates to the base class init().
     */
    fun onCreate() {
        init()
    }

    /**
     * Forwards the request to MainModel together with the current language pair. The screen is
     * updated later through updateAfterUserSubCategoryCreation.
     */
    fun onCreateSubCategoryPressed(parentCategory: IBase) {
        _mainModel.addNewUserSubCategorySignal.signal(
            MainModel.CategoryInformation(
                _languageRepository.languagePair,
                parentCategory
            )
        )
    }

    fun onDeleteRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showDeleteRecordsErrorDialog.hide()
        actAfterDeleteRecords.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    /**
     * Fills the separate deletion selection and asks for confirmation. The count passed is the
     * number of selected items, not the number of records inside the selected subcategories.
     */
    fun onDeleteWordsPressed(srcCategory: IBase, selectedItems: CategoryNavigationSelectedItems) {
        if (selectedItems.isNotEmpty()) {
            _selectedForDeletingParentCategory = srcCategory
            _selectedForDeletingSubCategories.clear()
            _selectedForDeletingSubCategories.addAll(selectedItems.subCategories)
            _selectedForDeletingRecords.clear()
            _selectedForDeletingRecords.addAll(selectedItems.records)
            askAboutDeletingRecords.act(selectedItems.size)
        }
    }

    /**
     * Declining clears the whole deletion selection, so a later confirmation without a new press
     * deletes nothing.
     */
    fun onDeletingRecordsPressed(isDelete: Boolean) {
        if (isDelete) deleteWords() else {
            _selectedForDeletingRecords.clear()
            _selectedForDeletingSubCategories.clear()
            _selectedForDeletingParentCategory = null
        }
    }

    /**
     * Delegates to the base class reset().
     */
    fun onDestroy() {
        reset()
    }

    fun onEditCategoryPressed(category: IBase) {
        _mainModel.editUserCategorySignal.signal(
            MainModel.CategoryInformation(
                _languageRepository.languagePair,
                category
            )
        )
    }

    fun onEditSubCategoryPressed(subCategory: IBase) {
        _mainModel.editUserSubCategorySignal.signal(
            MainModel.CategoryInformation(
                _languageRepository.languagePair,
                subCategory
            )
        )
    }

    /**
     * Registers one listener per worker under _className. This first access creates the lazy
     * listeners. The three subscriptions are stored in _disposables; both user category renames
     * and subcategory renames feed updateAfterUserCategoryRename.
     */
    override fun onInit() {
        _dataManipulatorManager.copyRecords.registerListener(_className, copyWordsWorkerListener)
        _dataManipulatorManager.moveRecords.registerListener(_className, moveWordsWorkerListener)
        _dataManipulatorManager.deleteRecords.registerListener(_className, deleteWordsWorkerListener)
        _dataManipulatorManager.autoBackup.registerListener(_className, autoBackupWorkerListener)

        _disposables.add(_userCategoryModel.afterUserSubCategoryCreation.subscribe({ category ->
            updateAfterUserSubCategoryCreation.act(category)
        }, _scope))

        _disposables.add(_userCategoryModel.afterUserCategoryRename.subscribe({ category ->
            updateAfterUserCategoryRename.act(category)
        }, _scope))

        _disposables.add(_userCategoryModel.afterUserSubCategoryRename.subscribe({ category ->
            updateAfterUserCategoryRename.act(category)
        }, _scope))
    }

    fun onMoveRecordsErrorDialogPressed(isWriteEmail: Boolean) {
        showMoveRecordsErrorDialog.hide()
        actAfterMoveRecords.act()
        if (isWriteEmail) writeFeedbackEmail.act()
    }

    fun onMoveWordsPressed(srcCategory: IBase, selectedItems: CategoryNavigationSelectedItems) {
        if (selectedItems.isNotEmpty()) {
            _selectedParentCategory = srcCategory
            _selectedRecords.clear()
            _selectedSubCategories.clear()
            _selectedRecords.addAll(selectedItems.records)
            _selectedSubCategories.addAll(selectedItems.subCategories)
            _deleteSrcItems = true

            val categories = mutableListOf<IBase>()
            categories.addAll(selectedItems.subCategories)
            categories.add(srcCategory)

            val args = SelectDestinationCategoryInfo(categories, true)
            showSelectDestinationCategoryPopupDialog.show(args)
        }
    }

    /**
     * Removes the worker listeners under the same key used in onInit and clears the copy/move
     * selection and destination. The deletion selection is kept.
     */
    override fun onReset() {
        _dataManipulatorManager.copyRecords.removeListener(_className)
        _dataManipulatorManager.moveRecords.removeListener(_className)
        _dataManipulatorManager.deleteRecords.removeListener(_className)
        _dataManipulatorManager.autoBackup.removeListener(_className)

        _dstCategory = null
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedParentCategory = null
        _dstCategory = null
        _deleteSrcItems = false
    }

    /**
     * Speaks the word with the GENERAL speech category, exactly as onSpeakPressed does.
     */
    fun onSpeak(word: IWord) {
        _ttsManager.speak(word, SpeechCategory.GENERAL)
    }

    fun onSpeakPressed(word: IWord) {
        _ttsManager.speak(word, SpeechCategory.GENERAL)
    }

    /**
     * Shows a toast when speech was skipped.
     */
    fun onSpeakSkipped() {
        showToastAboutEmptySaying.show()
    }

    /**
     * The parameter is a destination id that is resolved against the entire database. The !!
     * throws if that database is not loaded. The count for the confirmation is the selected
     * records plus getRecordSize(true) of each selected subcategory. For example, 3 records plus
     * subcategories reporting 10 and 5 gives 18.
     */
    fun onSrcCategorySelected(dstCategoryId: Int) {
        val dbItem = _databaseModel.databaseList.entireDataBase!!
        _dstCategory = dbItem.getBaseById(dstCategoryId)
        if (_dstCategory != null && _selectedParentCategory != null) {
            var wordAmount = _selectedRecords.size
            wordAmount += _selectedSubCategories.sumOf { it.getRecordSize(true) }

            if (_deleteSrcItems)
                askAgainAboutMovingRecords.act(wordAmount)
            else
                askAgainAboutCopyingRecords.act(wordAmount)
        }
    }

    fun onStart() {}
    /**
     * Clears the copy/move selection and destination but keeps the worker listeners and the
     * deletion selection. A copy or move confirmed after this point does nothing.
     */
    fun onStop() {
        _selectedRecords.clear()
        _selectedSubCategories.clear()
        _selectedParentCategory = null
        _dstCategory = null
        _deleteSrcItems = false
    }

    /**
     * Payload for the destination popup: the categories excluded from selection and whether the
     * operation is a move.
     */
    data class SelectDestinationCategoryInfo(
        val excludedCategories: List<IBase>,
        val deleteSrcItems: Boolean
    )


}
