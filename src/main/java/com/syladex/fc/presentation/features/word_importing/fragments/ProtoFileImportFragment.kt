/*
 * Shows a summary of a proto file being imported or a database being restored, and lets the user
 * start or cancel that operation through ProtoImportViewModel. Lifecycle callbacks are forwarded
 * to the view model in a fixed order: onCreate after the view exists, and onStart only after the
 * observers are attached. The view model's signals go through companion handlers, which call
 * instance update methods only when the state reports it acted, was shown or was hidden. The
 * outcome goes back to the parent fragment manager as the "import_result" or "close_result"
 * fragment result. Progress dialogs are created lazily, one per kind, and all are hidden on stop
 * and on view destruction.
 */
package com.syladex.fc.presentation.features.word_importing.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialogs
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportMode
import com.syladex.fc.presentation.features.word_importing.viewmodels.ProtoImportViewModel
import com.syladex.fc.presentation.viewadapter.categories.SimpleCategoryWithLanguageDirectionListAdapter
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.getResourceValue

/**
 * Fragment for Proto file import/restore.
 */
class ProtoFileImportFragment : BaseFragment() {
    
    // Controls
    private var mTextViewNumberOfCategoriesValue: TextView? = null
    private var mTextViewNumberOfLanguagePairsValue: TextView? = null
    private var mTextViewNumberOfUserStatisticRecordsValue: TextView? = null
    private var mLinearLayoutWholeDbFirstSection: LinearLayout? = null
    private var mLinearLayoutWholeDbSecondSection: LinearLayout? = null
    /**
     * lateinit, so reading it before assignControls runs throws
     * UninitializedPropertyAccessException instead of being skipped like the nullable fields.
     */
    private lateinit var _textViewTitle: TextView
    private var categoriesListView: ListView? = null
    private var _linearLayoutImportButton: GeneralButton? = null
    private var _imageViewCloseButton: ImageView? = null
    
    // Adapter
    private var categoriesAdapter: SimpleCategoryWithLanguageDirectionListAdapter? = null
    
    // ViewModel - lazy to get from ViewModelProvider
    private val _viewModel: ProtoImportViewModel by lazy { provideViewModel(this) }
    
    // Progress dialogs
    private val _progressDialogs: ExtendedProgressDialogs<ProgressDialogType> by lazy {
        // The lazy delegate builds the dialog holder on first show or hide, and the holder itself
        // asks create for each kind.
        createProgressDialogs(this)
    }

    /**
     * One progress dialog per kind, so loading, importing and restoring each have their own dialog
     * and are shown and hidden independently.
     */
    enum class ProgressDialogType {
        LOADING,
        IMPORTING,
        RESTORING
    }
    
    /**
     * The handlers take the fragment explicitly as self and act on its private members, so the
     * instance keeps only the wiring.
     */
    companion object {
        private fun onImportClick(self: ProtoFileImportFragment, view: View) {
            self._viewModel.onImportPressed()
        }

        private fun onCloseClick(self: ProtoFileImportFragment, view: View) {
            self._viewModel.onCloseButtonPressed()
        }

        private fun showLoadingProgress(self: ProtoFileImportFragment) {
            self._progressDialogs.show(ProgressDialogType.LOADING)
        }

        private fun hideLoadingProgress(self: ProtoFileImportFragment) {
            self._progressDialogs.hide(ProgressDialogType.LOADING)
        }

        private fun showImportingProgress(self: ProtoFileImportFragment) {
            self._progressDialogs.show(ProgressDialogType.IMPORTING)
        }

        private fun hideImportingProgress(self: ProtoFileImportFragment) {
            self._progressDialogs.hide(ProgressDialogType.IMPORTING)
        }

        private fun showRestoringProgress(self: ProtoFileImportFragment) {
            self._progressDialogs.show(ProgressDialogType.RESTORING)
        }

        private fun hideRestoringProgress(self: ProtoFileImportFragment) {
            self._progressDialogs.hide(ProgressDialogType.RESTORING)
        }

        private fun onExplorePremiumClick(self: ProtoFileImportFragment, dialog: Dialog) {
            self._viewModel.onAskForPurchase()
        }

        /**
         * The view model comes from _viewModelProvider supplied by BaseFragment; the lazy delegate
         * in the field defers this to the first use.
         */
        private fun provideViewModel(self: ProtoFileImportFragment): ProtoImportViewModel =
            self._viewModelProvider.protoImportViewModel

        private fun createProgressDialogs(self: ProtoFileImportFragment) =
            object : ExtendedProgressDialogs<ProgressDialogType>() {
                // Each kind differs only in its title string and shares the same do-not-close
                // warning; requireActivity throws IllegalStateException if the fragment is
                // detached when a dialog is first built.
                override fun create(type: ProgressDialogType): ExtendedProgressDialog =
                    when (type) {
                        ProgressDialogType.LOADING ->
                            ExtendedProgressDialog(
                                self.requireActivity(),
                                self._localizer.getString(R.string.progressdialog_loading_data),
                                self._localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
                            )
                        ProgressDialogType.IMPORTING ->
                            ExtendedProgressDialog(
                                self.requireActivity(),
                                self._localizer.getString(R.string.progressdialog_importing_data),
                                self._localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
                            )
                        ProgressDialogType.RESTORING ->
                            ExtendedProgressDialog(
                                self.requireActivity(),
                                self._localizer.getString(R.string.progressdialog_restoring_data),
                                self._localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
                            )
                    }
            }

        /**
         * runIfActed passes the payload to the method reference only when the state reports an
         * action, so a state that did not act leaves the title unchanged.
         */
        private fun handleDialogTitleAction(self: ProtoFileImportFragment, data: ExtendedActionState.Data<ImportMode>): Unit =
            data.runIfActed(self::updateDialogTitle)

        /**
         * Both branches are checked, so a single state value can either show or hide the loading
         * dialog.
         */
        private fun handleLoadingVisibility(self: ProtoFileImportFragment, data: VisibleState.Data): Unit =
            data.run {
                runIfVisible { showLoadingProgress(self) }
                runIfHidden { hideLoadingProgress(self) }
            }

        private fun handleLanguagesLimitAction(self: ProtoFileImportFragment, data: ActionState.Data): Unit =
            data.runIfActed(self::showDialogForReachingLanguagesLimit)

        private fun handlePurchaseAction(self: ProtoFileImportFragment, data: ActionState.Data): Unit =
            data.runIfActed(self::showPurchaseDialog)

        private fun handleCategoriesAction(self: ProtoFileImportFragment, data: ExtendedActionState.Data<List<IBase>>): Unit =
            data.runIfActed(self::updateCategories)

        private fun handleImportingVisibility(self: ProtoFileImportFragment, data: VisibleState.Data): Unit =
            data.run {
                runIfVisible { showImportingProgress(self) }
                runIfHidden { hideImportingProgress(self) }
            }

        private fun handleControlsUpdate(self: ProtoFileImportFragment, data: ExtendedActionState.Data<ProtoImportViewModel.ControlsInformation>): Unit =
            data.runIfActed(self::updateControls)

        private fun handleRestoringVisibility(self: ProtoFileImportFragment, data: VisibleState.Data): Unit =
            data.run {
                runIfVisible { showRestoringProgress(self) }
                runIfHidden { hideRestoringProgress(self) }
            }

        private fun handleImportButtonUpdate(self: ProtoFileImportFragment, data: ExtendedActionState.Data<ProtoImportViewModel.ImportType>): Unit =
            data.runIfActed(self::updateImportButtonName)

        private fun handleCloseAction(self: ProtoFileImportFragment, data: ActionState.Data): Unit =
            data.runIfActed(self::sendCloseResult)

        private fun handleImportAction(self: ProtoFileImportFragment, data: ExtendedActionState.Data<Boolean>): Unit =
            data.runIfActed(self::sendImportResult)
    }

    // ==================== Lifecycle ====================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent means the root element's layout parameters are not resolved
        // against the container.
        val view = inflater.inflate(R.layout.protofile_import_fragment, null)
        
        // Keeps the soft keyboard hidden on this screen; if no activity is attached yet, the call
        // is skipped.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        
        // Must precede assignListeners, whose null-safe calls would otherwise find null buttons
        // and attach nothing.
        assignControls(view)
        assignListeners()
        
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dialogs are hidden here as well as in onStop, so none stays on the activity window after
        // the view is gone.
        _viewModel.onDestroy()
        _progressDialogs.hideAll()
    }

    override fun onStart() {
        super.onStart()
        // Observers are attached before the view model starts, so signals it emits during onStart
        // already have handlers.
        attachObservers()
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
        clearHolder()
        _progressDialogs.hideAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has assigned the controls, so update signals triggered from here
        // find the views in place.
        _viewModel.onCreate()
    }

    // ==================== Initialization ====================

    private fun assignControls(view: View) {
        mTextViewNumberOfCategoriesValue = view.findViewById(R.id.textview_categories_number_value)
        mTextViewNumberOfLanguagePairsValue = view.findViewById(R.id.textview_language_pair_value)
        mTextViewNumberOfUserStatisticRecordsValue = view.findViewById(R.id.textview_user_statistic_number_value)
        mLinearLayoutWholeDbFirstSection = view.findViewById(R.id.linearlayout_whole_db_first_section)
        mLinearLayoutWholeDbSecondSection = view.findViewById(R.id.linearlayout_whole_db_second_section)
        _textViewTitle = view.findViewById(R.id.textview_fragment_title)
        categoriesListView = view.findViewById(R.id.categories_list_id)
        _linearLayoutImportButton = view.findViewById(R.id.textview_import_button)
        _imageViewCloseButton = view.findViewById(R.id.imageview_close_button)
    }

    private fun assignListeners() {
        _linearLayoutImportButton?.setOnClickListener { onImportClick(this, it) }
        _imageViewCloseButton?.setOnClickListener { onCloseClick(this, it) }
    }

    private fun attachObservers() {
        // Each view model signal maps to exactly one handler; the order here is only registration
        // order.
        subscribe(_viewModel.importSignal) { handleImportAction(this, it) }
        subscribe(_viewModel.closeSignal) { handleCloseAction(this, it) }
        subscribe(_viewModel.updateImportButtonName) { handleImportButtonUpdate(this, it) }
        subscribe(_viewModel.showDialogForReachingLanguagesLimit) { handleLanguagesLimitAction(this, it) }
        subscribe(_viewModel.showPurchaseDialog) { handlePurchaseAction(this, it) }
        subscribe(_viewModel.dialogTitle) { handleDialogTitleAction(this, it) }
        subscribe(_viewModel.loadingProgressDialog) { handleLoadingVisibility(this, it) }
        subscribe(_viewModel.importingProgressDialog) { handleImportingVisibility(this, it) }
        subscribe(_viewModel.restoringProgressDialog) { handleRestoringVisibility(this, it) }
        subscribe(_viewModel.categories) { handleCategoriesAction(this, it) }
        subscribe(_viewModel.update) { handleControlsUpdate(this, it) }
    }

    // ==================== Callbacks ====================

    private fun sendImportResult(success: Boolean) {
        // The parent reads the boolean under the key "success" from the "import_result" result.
        val data = Bundle()
        data.putBoolean("success", success)
        parentFragmentManager.setFragmentResult("import_result", data)
    }

    private fun sendCloseResult() {
        // The bundle is empty; only the "close_result" key carries meaning to the listener.
        val data = Bundle()
        parentFragmentManager.setFragmentResult("close_result", data)
    }

    // ==================== UI Updates ====================

    private fun showDialogForReachingLanguagesLimit() {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the limit signal arrives.
        requireActivity().let { activity ->
            val builder = UnlockPremiumFeatureDialog.Builder(activity)
            // The explore button forwards to onAskForPurchase on the view model rather than
            // opening the purchase flow directly.
            builder
                .content(_localizer.getString(R.string.dialog_message_languages_limit_during_import_text))
                .changePremiumImage(R.drawable.premium_feature_more_languages)
                .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
                .restrictWidth(activity.getResourceValue(R.dimen.popupImageGalleryDialogSize).getFloat())
                .supportAutoLink(true)
                .setExploreButtonListener { onExplorePremiumClick(this, it) }
                .build()
                .show()
        }
    }

    private fun showPurchaseDialog() {
        // purchaseDialogManager comes from BaseFragment and is started with the parent fragment
        // manager.
        purchaseDialogManager.start(parentFragmentManager)
    }

    private fun updateCategories(categories: List<IBase>) {
        try {
            // A fresh adapter is created and attached on every call, so a new category list
            // replaces the shown one rather than appending to it.
            categoriesAdapter = SimpleCategoryWithLanguageDirectionListAdapter(activity, 0)
            categoriesListView?.adapter = categoriesAdapter
            
            // Each category becomes one ItemData with its id, language pair and name per language
            // side; an empty list leaves the new adapter empty.
            for (item in categories) {
                val langMap = mapOf(
                    LanguageSide.FIRST to item.getName(LanguageSide.FIRST),
                    LanguageSide.SECOND to item.getName(LanguageSide.SECOND)
                )
                categoriesAdapter?.add(
                    SimpleCategoryWithLanguageDirectionListAdapter.ItemData(
                        item.id,
                        item.languagePair,
                        langMap
                    )
                )
            }
        } catch (ex: Exception) {
            // Any failure is reported to the view model with a localized cannot-import message;
            // items added before the exception stay in the list.
            _viewModel.riseError(
                _localizer.getString(R.string.dialog_cannot_import_the_file),
                ex
            )
        }
    }

    private fun updateControls(controlsInformation: ProtoImportViewModel.ControlsInformation) {
        // Both whole-database sections are shown only for a whole-database import and are removed
        // from layout otherwise.
        val visibility = when {
            controlsInformation.wholeDbImport -> View.VISIBLE
            else -> View.GONE
        }

        // The double-bang operators throw NullPointerException if this runs before assignControls
        // has set the views.
        mLinearLayoutWholeDbFirstSection!!.visibility = visibility
        mLinearLayoutWholeDbSecondSection!!.visibility = visibility

        // Shows categories and words together, for example categoryNumber 3 and wordNumber 120
        // give "3 / 120"; String.format uses the default locale for the digits.
        mTextViewNumberOfCategoriesValue!!.text = String.format(
            "%d / %d",
            controlsInformation.categoryNumber,
            controlsInformation.wordNumber
        )

        // Outside whole-database mode these two views are not written and keep whatever text they
        // had before.
        if (controlsInformation.wholeDbImport) {
            mTextViewNumberOfLanguagePairsValue!!.text = controlsInformation.languagePairNumber.toString()
            mTextViewNumberOfUserStatisticRecordsValue!!.text = controlsInformation.userStatisticsNumber.toString()
        }
    }

    private fun updateDialogTitle(importMode: ImportMode) {
        // The when is exhaustive over ImportMode, so adding a mode without a title string fails to
        // compile.
        val textId = when (importMode) {
            ImportMode.IMPORT_FILE -> R.string.action_caption_import_title
            ImportMode.RESTORE_DATABASE -> R.string.action_caption_restore_title
        }
        _textViewTitle.text = _localizer.getString(textId)
    }

    private fun updateImportButtonName(importType: ProtoImportViewModel.ImportType) {
        // Maps the import type to the button caption; as with the title, every enum value must
        // have a branch.
        val textId = when (importType) {
            ProtoImportViewModel.ImportType.IMPORTING -> R.string.dialog_button_import
            ProtoImportViewModel.ImportType.RESTORING -> R.string.dialog_button_restore
        }
        // The null-safe call skips the update if the button was not found in the layout.
        _linearLayoutImportButton?.setText(_localizer.getString(textId))
    }
}
