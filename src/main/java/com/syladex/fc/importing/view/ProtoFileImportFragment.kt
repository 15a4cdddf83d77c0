/*
 * Fragment that previews a file about to be imported or restored and lets the user confirm or
 * close; it only renders what ProtoImportViewModel emits and forwards clicks back to it.
 * onCreateView binds the views and click handlers, onViewCreated calls the view model's onCreate,
 * and onStart subscribes to the view model's streams before calling its onStart. Those streams
 * drive the title, button text, category list, counters, dialogs and the import and close results
 * sent to the parent fragment manager. onStop and onDestroyView drop the subscriptions and hide
 * any progress dialog.
 */
package com.syladex.fc.importing.view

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
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.dialogfragments.views.PurchaseDialogHelper
import com.syladex.fc.dialogs.ExtendedProgressDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.importing.auxiliary.ImportMode
import com.syladex.fc.importing.viewmodels.ProtoImportViewModel
import com.syladex.fc.main.views.ExtendedProgressDialogs
import com.syladex.fc.mvp.base.BaseFragment
import com.syladex.fc.presentation.viewadapter.categories.SimpleCategoryWithLanguageDirectionListAdapter

import z2.Side

class ProtoFileImportFragment : BaseFragment() {

    /**
     * Each constant selects one progress dialog, so loading, importing and restoring can be shown
     * or hidden independently through _progressDialogs.
     */
    enum class ProgressDialogType {
        LOADING, IMPORTING, RESTORING
    }

    /**
     * Declared lateinit because updateDialogTitle writes it without a null check; assignControls
     * sets it in onCreateView, which precedes the onStart subscriptions that can call
     * updateDialogTitle.
     */
    private lateinit var _textViewTitle: TextView
    private var _linearLayoutImportButton: GeneralButton? = null
    private var categoriesListView: ListView? = null
    private var mLinearLayoutWholeDbFirstSection: LinearLayout? = null
    private var mLinearLayoutWholeDbSecondSection: LinearLayout? = null
    private var _imageViewCloseButton: ImageView? = null
    private var mTextViewNumberOfCategoriesValue: TextView? = null
    private var mTextViewNumberOfLanguagePairsValue: TextView? = null
    private var mTextViewNumberOfUserStatisticRecordsValue: TextView? = null

    /**
     * Replaced by a new adapter on every categories emission, so the list never keeps rows from an
     * earlier emission.
     */
    private var categoriesAdapter: SimpleCategoryWithLanguageDirectionListAdapter? = null

    /**
     * Resolved on first access and then reused for the rest of this fragment instance's callbacks.
     */
    private val _viewModel: ProtoImportViewModel by lazy {
        get_viewModelProvider().protoImportViewModel
    }
    private val _purchaseDialogHelper : PurchaseDialogHelper by lazy {
        get_application().generalProvider.helpersProvider.purchaseDialogHelper
    }
    /**
     * The factory below gives each type its own title, and all three types share the same "do not
     * close the app" warning text.
     */
    private val _progressDialogs: ExtendedProgressDialogs<ProgressDialogType> by lazy {
        object:ExtendedProgressDialogs<ProgressDialogType>(){
            override fun create(type: ProgressDialogType): ExtendedProgressDialog {
                val result: ExtendedProgressDialog = when(type){
                    // requireActivity() throws IllegalStateException if the fragment is not
                    // attached when a dialog is created.
                    ProgressDialogType.LOADING -> ExtendedProgressDialog(requireActivity(),
                        get_localizer().getString(R.string.progressdialog_loading_data),
                        get_localizer().getString(R.string.dialog_progress_warning_not_close_the_app))
                    ProgressDialogType.IMPORTING -> ExtendedProgressDialog(requireActivity(),
                        get_localizer().getString(R.string.progressdialog_importing_data),
                        get_localizer().getString(R.string.dialog_progress_warning_not_close_the_app))
                    ProgressDialogType.RESTORING -> ExtendedProgressDialog(requireActivity(),
                        get_localizer().getString(R.string.progressdialog_restoring_data),
                        get_localizer().getString(R.string.dialog_progress_warning_not_close_the_app))
                }
                return result
            }
        }
    }

    /**
     * Must run before any update method, because updateControls dereferences these fields with !!
     * and throws NullPointerException if one is null.
     */
    private fun assignControls(view: View) {
        mTextViewNumberOfCategoriesValue = view.findViewById<TextView>(R.id.textview_categories_number_value)
        mTextViewNumberOfLanguagePairsValue = view.findViewById<TextView>(R.id.textview_language_pair_value)
        mTextViewNumberOfUserStatisticRecordsValue = view.findViewById<TextView>(R.id.textview_user_statistic_number_value)
        mLinearLayoutWholeDbFirstSection = view.findViewById<LinearLayout>(R.id.linearlayout_whole_db_first_section)
        mLinearLayoutWholeDbSecondSection = view.findViewById<LinearLayout>(R.id.linearlayout_whole_db_second_section)
        _textViewTitle = view.findViewById<TextView>(R.id.textview_fragment_title)
        _imageViewCloseButton = view.findViewById<ImageView>(R.id.imageview_close_button)
        _linearLayoutImportButton = view.findViewById<GeneralButton>(R.id.textview_import_button)
        categoriesListView = view.findViewById<ListView>(R.id.categories_list_id)
    }

    /**
     * The handlers only notify the view model, and visible reactions come back through the streams
     * in attachObservers. Because of the safe calls, a view that was not found simply gets no
     * listener.
     */
    private fun assignListeners() {
        _linearLayoutImportButton?.setOnClickListener { _viewModel.onImportPressed() }
        _imageViewCloseButton?.setOnClickListener { _viewModel.onCloseButtonPressed() }
    }

    /**
     * Runs on every onStart, which can follow an onStop. Clearing first, together with the clear
     * in onStop, keeps a single set of subscriptions at a time.
     */
    private fun attachObservers() {
        clearDisposable()
        subscribe(_viewModel.importSignal) { data -> data.runIfActed { success -> sendImportResult(success) } }
        subscribe(_viewModel.closeSignal) { data -> data.runIfActed { sendCloseResult() } }

        subscribe(_viewModel.updateImportButtonName) { data -> data.runIfActed { importType -> updateImportButtonName(importType) } }
        subscribe(_viewModel.showDialogForReachingLanguagesLimit) { data -> data.runIfActed { showDialogForReachingLanguagesLimit() } }
        subscribe(_viewModel.showPurchaseDialog) { data -> data.runIfActed { showPurchaseDialog() } }
        subscribe(_viewModel.dialogTitle) { data -> data.runIfActed { importMode -> updateDialogTitle(importMode) } }
        // Dialog streams use runIfVisible and runIfHidden instead of runIfActed, so one emission
        // either shows or hides the dialog of the matching type.
        subscribe(_viewModel.loadingProgressDialog) {
            it.runIfVisible { _progressDialogs.show(ProgressDialogType.LOADING) }
            it.runIfHidden { _progressDialogs.hide(ProgressDialogType.LOADING) }
        }
        subscribe(_viewModel.importingProgressDialog) {
            it.runIfVisible { _progressDialogs.show(ProgressDialogType.IMPORTING) }
            it.runIfHidden { _progressDialogs.hide(ProgressDialogType.IMPORTING) }
        }
        subscribe(_viewModel.restoringProgressDialog) {
            it.runIfVisible { _progressDialogs.show(ProgressDialogType.RESTORING) }
            it.runIfHidden { _progressDialogs.hide(ProgressDialogType.RESTORING) }
        }

        subscribe(_viewModel.categories) { data -> data.runIfActed { categories -> updateCategories(categories) } }
        subscribe(_viewModel.update) { data -> data.runIfActed { controlsInformation -> updateControls(controlsInformation) } }
    }

    /**
     * Parent listeners registered for the key "close_result" receive an empty Bundle.
     */
    fun sendCloseResult() {
        parentFragmentManager.setFragmentResult("close_result", Bundle())
    }

    /**
     * The outcome travels under the key "import_result" as the boolean "success"; for example, a
     * failed import delivers success=false.
     */
    fun sendImportResult(success: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("success", success)
        parentFragmentManager.setFragmentResult("import_result", bundle)
    }

    /**
     * The explore button does not open the purchase flow directly. It calls onAskForPurchase, and
     * any purchase dialog then arrives through the showPurchaseDialog stream.
     */
    fun showDialogForReachingLanguagesLimit() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(get_localizer().getStringFromHtml(R.string.dialog_message_languages_limit_during_import))
            .setExploreButtonText(get_localizer().getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(getResourceValue(requireActivity(), R.dimen.popupInfoDialogSize).float)
            .supportAutoLink(true)
            .setExploreButtonListener {
                this._viewModel.onAskForPurchase()
            }
            .build()
            .show()
    }

    fun showPurchaseDialog() {
        _purchaseDialogHelper.start(parentFragmentManager)
    }

    /**
     * Attaches a fresh adapter, then adds one row per base with its id, language pair and the name
     * for each Side. Any exception is passed to the view model's riseError with the cannot-import
     * message instead of propagating.
     */
    fun updateCategories(categories: List<IBase>) {
        try {
            categoriesAdapter = SimpleCategoryWithLanguageDirectionListAdapter(activity, 0)
            categoriesListView?.adapter = categoriesAdapter
            for (base in categories) {
                categoriesAdapter?.add(
                    SimpleCategoryWithLanguageDirectionListAdapter.ItemData(
                    base.id, base.languagePair, mapOf(Side.FIRST to base.getName(Side.FIRST), Side.SECOND to base.getName(Side.SECOND)))
                )
            }
        } catch (e: Exception) {
            _viewModel.riseError(get_localizer().getString(R.string.dialog_cannot_import_the_file),e)
        }
    }

    fun updateControls(controlsInformation: ProtoImportViewModel.ControlsInformation) {
        // Whole-database sections appear only when wholeDbImport is true. For example,
        // categoryNumber 3 and wordNumber 120 display as "3 / 120".
        val visible = if (controlsInformation.wholeDbImport) View.VISIBLE else View.GONE
        mLinearLayoutWholeDbFirstSection!!.visibility = visible
        mLinearLayoutWholeDbSecondSection!!.visibility = visible
        mTextViewNumberOfCategoriesValue!!.text = String.format("%d / %d", controlsInformation.categoryNumber, controlsInformation.wordNumber)
        // The pair and statistics counters are written only here, so in the other case they keep
        // earlier text while their sections are GONE.
        if (controlsInformation.wholeDbImport) {
            mTextViewNumberOfLanguagePairsValue!!.text = controlsInformation.languagePairNumber.toString()
            mTextViewNumberOfUserStatisticRecordsValue!!.text = controlsInformation.userStatisticsNumber.toString()
        }
    }

    fun updateDialogTitle(importMode: ImportMode) {
        // The when is exhaustive over ImportMode, so adding a constant without a branch fails to
        // compile.
        val resourceId = when(importMode){
            ImportMode.IMPORT_FILE -> R.string.action_caption_import_title
            ImportMode.RESTORE_DATABASE -> R.string.action_caption_restore_title
        }
        _textViewTitle.text = get_localizer().getString(resourceId)
    }

    fun updateImportButtonName(importType: ProtoImportViewModel.ImportType) {
        // Maps the view model's import type to the button label; like the title, it needs a branch
        // for every constant.
        val resId = when(importType){
            ProtoImportViewModel.ImportType.IMPORTING -> R.string.dialog_button_import
            ProtoImportViewModel.ImportType.RESTORING -> R.string.dialog_button_restore
        }
        _linearLayoutImportButton?.text = get_localizer().getString(resId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val result = inflater.inflate(R.layout.protofile_import_fragment, null)
        // Keeps the soft keyboard hidden in the host window. If no activity is attached, the
        // window is left unchanged.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Controls and listeners are bound before the view is returned, so they already exist when
        // onStart subscribes.
        assignControls(result!!)
        assignListeners()
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is notified before the subscriptions are cleared and the dialogs are
        // hidden, which tears the screen down in one pass.
        _viewModel.onDestroy()
        clearDisposable()
        _progressDialogs.hideAll()
    }

    override fun onStart() {
        super.onStart()
        // Subscribing before viewModel.onStart means any emission made during that call already
        // has handlers.
        attachObservers()
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
        // A stopped fragment keeps no subscriptions and shows no progress dialog; the next onStart
        // restores both from the view model's streams.
        clearDisposable()
        _progressDialogs.hideAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called once per created view, after onCreateView has bound the controls.
        _viewModel.onCreate()
    }
}
