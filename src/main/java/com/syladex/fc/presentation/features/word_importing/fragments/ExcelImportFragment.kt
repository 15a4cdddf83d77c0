/*
 * Shows a screen where the user maps the columns of a loaded spreadsheet to two language sides and
 * starts an import, while the view model makes every decision. onCreateView inflates the layout
 * and wires the FAQ, import and close buttons to view-model calls. onStart subscribes to the view
 * model's event streams, which tell the fragment to update language names, rebuild the column
 * pickers, show dialogs or toggle progress dialogs. updateControls builds one column picker per
 * side and reports each selection back through onUpdateFields. The outcome reaches the parent
 * fragment manager under the "close_result" or "import_result" key.
 */
package com.syladex.fc.presentation.features.word_importing.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.syladex.fc.R
import com.syladex.fc.app.base.BaseFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogfragments.views.LanguageSelectionDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialogs
import com.syladex.fc.presentation.dialogs.utils.MessageDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.word_importing.auxiliary.LanguageField
import com.syladex.fc.presentation.features.word_importing.enums.FieldType
import com.syladex.fc.presentation.features.word_importing.viewmodels.ExcelImportViewModel

import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide

import app.util2.getResourceValue

import java.util.Locale

class ExcelImportFragment : BaseFragment() {
    private val _viewModel : ExcelImportViewModel by lazy { _viewModelProvider.excelImportViewModel }
    /**
     * Holds the views for each side's language row, filled once in assignControls with exactly the
     * FIRST and SECOND entries, hence the capacity of 2.
     */
    private val langFields = HashMap<LanguageSide, LanguageFieldInfo>(2)
    /**
     * Column pickers per side, replaced each time updateControls runs; the selection listeners
     * read their own entry back from this map.
     */
    private val languageFields = HashMap<LanguageSide, LanguageField>()
    private var _buttonFAQ: GeneralButton? = null
    private var _importButton: GeneralButton? = null
    private var _imageViewCloseButton: ImageView? = null

    /**
     * Builds one progress dialog per ProgressDialogType when first asked; both types share the
     * same do-not-close-the-app warning and differ only in the title.
     */
    private val _progressDialogs: ExtendedProgressDialogs<ProgressDialogType> by lazy {
        object: ExtendedProgressDialogs<ProgressDialogType>() {
            override fun create(type: ProgressDialogType): ExtendedProgressDialog {
                return when (type) {
                    ProgressDialogType.LOADING -> {
                        ExtendedProgressDialog(
                            requireActivity(),
                            _localizer.getString(R.string.progressdialog_loading_data),
                            _localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
                        )
                    }
                    ProgressDialogType.IMPORTING -> {
                        ExtendedProgressDialog(
                            requireActivity(),
                            _localizer.getString(R.string.progressdialog_importing_data),
                            _localizer.getString(R.string.dialog_progress_warning_not_close_the_app)
                        )
                    }
                }
            }
        }
    }

    /**
     * Must run before assignListener, which only attaches click handlers to views that were found
     * here.
     */
    private fun assignControls(parentView: View) {
        langFields.put(LanguageSide.FIRST, LanguageFieldInfo(parentView.findViewById(R.id.constraintlayout_first_language),
            parentView.findViewById(R.id.textview_first_language),
            parentView.findViewById(R.id.textview_first_lang_name)))
        langFields.put(LanguageSide.SECOND, LanguageFieldInfo(parentView.findViewById(R.id.constraintlayout_second_language),
            parentView.findViewById(R.id.textview_second_language),
            parentView.findViewById(R.id.textview_second_lang_name)))
        _buttonFAQ = parentView.findViewById(R.id.button_faq)
        _importButton = parentView.findViewById(R.id.textview_import_button)
        _imageViewCloseButton = parentView.findViewById(R.id.imageview_close_button)
    }

    /**
     * Each button only forwards the press to the view model; the fragment reacts later through the
     * signals subscribed in attachObservers.
     */
    private fun assignListener() {
        _buttonFAQ?.setOnClickListener {
            _viewModel.onFAQButtonPressed()
        }

        _importButton?.setOnClickListener {
            _viewModel.onImportPressed()
        }

        _imageViewCloseButton?.setOnClickListener {
            _viewModel.onCloseButtonPressed()
        }
    }

    /**
     * Runs from onStart, so subscriptions are set up on every start and before _viewModel.onStart,
     * which lets events raised there reach these handlers.
     */
    private fun attachObservers() {
        subscribe(_viewModel.closeSignal) { event -> event.runIfActed {
            sendCloseResult()
        }}

        subscribe(_viewModel.importSignal) { event -> event.runIfActed { success: Boolean ->
            sendImportResult(success)
        }}

        subscribe(_viewModel.selectLanguageDialog) { event -> event.runIfActed {
            showSelectLanguageDialog()
        }}

        subscribe(_viewModel.showDialogForReachingLanguagesLimit) { event -> event.runIfActed {
            showDialogForReachingLanguagesLimit()
        }}

        subscribe(_viewModel.showPurchaseDialog) { event -> event.runIfActed {
            showPurchaseDialog()
        }}

        subscribe(_viewModel.showEmptyFileDialog) { event -> event.runIfActed {
            showEmptyFileDialog()
        }}

        subscribe(_viewModel.updateLanguagePair) { event -> event.runIfActed { languages: Map<LanguageSide, LanguageType> ->
            updateLanguagePairs(languages)
        }}

        subscribe(_viewModel.updateControls) { event -> event.runIfActed { controlsInformation: ExcelImportViewModel.ControlsInformation ->
            updateControls(controlsInformation)
        }}

        subscribe(_viewModel.warningDialog) { event -> event.runIfVisible {
            showWarningDialog()
        }}

        // A single event can carry both a show and a hide branch; the LOADING and IMPORTING
        // dialogs are toggled independently by their own streams.
        subscribe(_viewModel.loadingProgressDialog) {
            event -> event.runIfVisible {
                _progressDialogs.show(ProgressDialogType.LOADING)
            }
            event.runIfHidden {
                _progressDialogs.hide(ProgressDialogType.LOADING)
            }
        }
        subscribe(_viewModel.importingProgressDialog) {
            event -> event.runIfVisible {
                _progressDialogs.show(ProgressDialogType.IMPORTING)
            }
            event.runIfHidden {
                _progressDialogs.hide(ProgressDialogType.IMPORTING)
            }
        }
    }

    /**
     * Both map lookups use !!, so the map must contain the requested side and, for an undefined
     * language, also the side returned by index.getType(true), otherwise a NullPointerException is
     * thrown. A defined language shows its originalName; an undefined one shows an explanatory
     * name built from that other entry.
     */
    private fun getLanguageName(currentLanguages: Map<LanguageSide, LanguageType>, index: LanguageSide): CharSequence {
        val language = currentLanguages[index]!!
        return if (language.isUndefined()) {
            languageHelper.getExplanatoryLanguageName(currentLanguages[index.getType(true)]!!, false)
        } else {
            language.originalName
        }
    }

    /**
     * Each side's field and title get the same text; a side missing from langFields is skipped
     * silently.
     */
    fun updateLanguagePairs(languages: Map<LanguageSide, LanguageType>) {
        langFields[LanguageSide.FIRST]?.let {
            val fieldInfo = it
            fieldInfo.field.text = getLanguageName(languages, LanguageSide.FIRST)
            fieldInfo.textViewLanguageTitle.text = getLanguageName(languages, LanguageSide.FIRST)
        }
        langFields[LanguageSide.SECOND]?.let {
            val fieldInfo = it
            fieldInfo.field.text = getLanguageName(languages, LanguageSide.SECOND)
            fieldInfo.textViewLanguageTitle.text = getLanguageName(languages, LanguageSide.SECOND)
        }
    }

    fun showSelectLanguageDialog() {
        val managerForShowingTheDialog = requireActivity().supportFragmentManager
        LanguageSelectionDialog.show(managerForShowingTheDialog, LanguageSelectionMode.LANGUAGE)
    }

    /**
     * The bundle is empty; the parent learns of the close from the result key alone.
     */
    fun sendCloseResult() {
        val res = Bundle()
        parentFragmentManager.setFragmentResult("close_result", res)
    }

    /**
     * The parent reads the outcome from the "success" boolean under the "import_result" key.
     */
    fun sendImportResult(success: Boolean) {
        val res = Bundle()
        res.putBoolean("success", success)
        parentFragmentManager.setFragmentResult("import_result", res)
    }

    /**
     * Pressing the explore button calls onAskForPurchase, so the view model decides what happens
     * next.
     */
    fun showDialogForReachingLanguagesLimit() {
        UnlockPremiumFeatureDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_message_languages_limit_during_import_text))
            .changePremiumImage(R.drawable.premium_feature_more_languages)
            .setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).getFloat())
            .supportAutoLink(true)
            .setExploreButtonListener { _viewModel.onAskForPurchase() }
            .build().show()
    }

    /**
     * onDismiss calls onEmptyFileOkPressed whatever the result, so any way of dismissing counts as
     * acknowledging the empty file.
     */
    private fun showEmptyFileDialog() {
        MessageDialog.normal(requireActivity(),
            _localizer.getString(R.string.dialog_import_empty_file),
            object : OneButtonDialog.Listener {
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                    _viewModel.onEmptyFileOkPressed()
                }
            })
    }

    fun showPurchaseDialog() {
        purchaseDialogManager.start(parentFragmentManager)
    }

    /**
     * Only the continue button reports back through onWarningDialogFinished; cancelling sends
     * nothing to the view model.
     */
    private fun showWarningDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getStringFromHtml(R.string.dialog_export_xls_first_row_is_empty))
            .severity(SeverityType.WARNING)
            .negativeButton()
            .negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
            .positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
            .onPositive { _viewModel.onWarningDialogFinished() }
            .show()
    }

    enum class ProgressDialogType {LOADING, IMPORTING}

    /**
     * Any exception here, including requireView failing when no view exists, is caught and passed
     * to riseError instead of crashing.
     */
    fun updateControls(controlsInformation: ExcelImportViewModel.ControlsInformation) {
        try {
            val emptyFieldCaption = _localizer.getString(R.string.dialog_no_button).lowercase(Locale.getDefault())
            // A placeholder entry such as "<no>", built from the lowercased no-button text, always
            // sits at index 0, ahead of the real columns.
            val columns = mutableListOf(ExcelImportViewModel.ColumnInfo("<${emptyFieldCaption}>", false))
            val data = controlsInformation.contentColumns
            columns.addAll(data)

            // When the fragment is detached, activity is null and no pickers are built, but the
            // row click handlers below are still set.
            activity?.let { activity ->
                languageFields.put(LanguageSide.FIRST, LanguageField(
                    activity,
                    requireView(),
                    R.id.spFirstLangWord,
                    R.id.spFirstLangTransc,
                    R.id.spinner_first_language_gender,
                    R.id.spinner_first_language_sample,
                    columns,
                    1)
                .apply {
                    setListener(object : LanguageField.Listener {
                        override fun onItemSelected(field: FieldType, itemId: Int) {
                            _viewModel.onUpdateFields(LanguageSide.FIRST, languageFields[LanguageSide.FIRST]!!.getSelectedLanguageDescription())
                        }
                    })
                })
                // The last argument is 1 for the first side; for the second it is 2 only when at
                // least two content columns exist. With one content column, columns has size 2, so
                // the second side also gets 1.
                languageFields.put(LanguageSide.SECOND, LanguageField(
                    activity,
                    requireView(),
                    R.id.spSecondLangWord,
                    R.id.spSecondLangTransc,
                    R.id.spinner_second_language_gender,
                    R.id.spinner_second_language_sample,
                    columns,
                    if (columns.size > 2) 2 else 1)
                .apply {
                    setListener(object : LanguageField.Listener {
                        override fun onItemSelected(field: FieldType, itemId: Int) {
                            _viewModel.onUpdateFields(LanguageSide.SECOND, languageFields[LanguageSide.SECOND]!!.getSelectedLanguageDescription())
                        }
                    })
                })
                // Reports the initial selection of both sides right away, because the listeners
                // only fire on later changes made in the pickers.
                _viewModel.onUpdateFields(LanguageSide.FIRST, languageFields[LanguageSide.FIRST]!!.getSelectedLanguageDescription())
                _viewModel.onUpdateFields(LanguageSide.SECOND, languageFields[LanguageSide.SECOND]!!.getSelectedLanguageDescription())
            }
            // Loops over every LanguageSide entry, but only the sides stored in langFields get a
            // click handler that asks the view model to change that side's language.
            for (index in LanguageSide.entries) {
                langFields[index]?.let { languageFieldInfo ->
                    languageFieldInfo.parent?.setOnClickListener {
                        _viewModel.onLanguagePressed(index)
                    }
                }
            }
        } catch (e: Exception) {
            _viewModel.riseError(e.message, e)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflates with a null parent, so the root's layout parameters are not taken from
        // container.
        val rootView = inflater.inflate(R.layout.textfile_import_fragment, null)
        // Keeps the soft keyboard hidden while this screen is shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        assignControls(rootView!!)
        assignListener()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _viewModel.onCreate()
    }

    /**
     * Hides progress dialogs so none stay on screen after the view is gone; onStop does the same.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
        _progressDialogs.hideAll()
    }

    override fun onStart() {
        super.onStart()
        attachObservers()
        _viewModel.onStart()
    }

    /**
     * Hides all progress dialogs on stop; a later event from the view model can show them again.
     */
    override fun onStop() {
        super.onStop()
        _progressDialogs.hideAll()
        clearHolder()
    }
}
