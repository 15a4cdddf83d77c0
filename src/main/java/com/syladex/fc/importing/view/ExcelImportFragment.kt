/*
 * Runs the spreadsheet import screen, where the user picks two languages, maps spreadsheet columns
 * to each language's fields and starts the import. Clicks and spinner changes go to the view
 * model, and its signals come back as dialogs, label updates and rebuilt column pickers. Signals
 * are subscribed in onStart and dropped in onStop and onDestroyView, so they reach the fragment
 * only while it is started. Closing and finishing an import are reported to the parent fragment
 * manager as fragment results.
 */
package com.syladex.fc.importing.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syladex.fc.R
import com.syladex.fc.controls.views.GeneralButton
import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.views.LanguageSelectionDialog
import com.syladex.fc.dialogs.ExtendedProgressDialog
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.importing.auxiliary.LanguageField
import com.syladex.fc.importing.enums.FieldType
import com.syladex.fc.importing.viewmodels.ExcelImportViewModel
import com.syladex.fc.main.views.ExtendedProgressDialogs
import com.syladex.fc.mvp.base.BaseFragment
import com.syladex.fc.presentation.enums.SeverityType
import U2.DimenHelper
import z2.Language
import z2.LanguageIndex
import java.util.Locale

class ExcelImportFragment : BaseFragment() {

	private val viewModel by lazy { _viewModelProvider.excelImportViewModel }
	private val purchaseDialogHelper by lazy { _application.generalProvider.helpersProvider.purchaseDialogHelper }

	private var importButton: GeneralButton? = null
	private var imageViewCloseButton: ImageView? = null

	/**
	 * langFields holds the header views of each language, bound once per inflation. languageFields
	 * holds the column pickers, replaced on every updateControls call.
	 */
	private val langFields = HashMap<LanguageIndex,LanguageFieldInfo>(2)
	private val languageFields = HashMap<LanguageIndex,LanguageField>()

	enum class ProgressDialogType {
		LOADING,
		IMPORTING,
	}

	/**
	 * Built on first use. Each progress type gets its own title, and both share the warning not to
	 * close the app.
	 */
	private val progressDialogs by lazy {
		object : ExtendedProgressDialogs<ProgressDialogType>() {
			override fun create(type: ProgressDialogType): ExtendedProgressDialog {
				return when (type) {
					ProgressDialogType.LOADING -> {
						ExtendedProgressDialog(
							requireActivity(),
							_localizer.getString(
								R.string.progressdialog_loading_data
							),
							_localizer.getString(
								R.string.dialog_progress_warning_not_close_the_app
							)
						)
					}
					ProgressDialogType.IMPORTING -> {
						ExtendedProgressDialog(
							requireActivity(),
							_localizer.getString(
								R.string.progressdialog_importing_data
							),
							_localizer.getString(
								R.string.dialog_progress_warning_not_close_the_app
							)
						)
					}
				}
			}
		}
	}

	/**
	 * Both header entries are keyed by LanguageIndex, so updateControls and updateLanguagePairs
	 * reach them through the map.
	 */
	private fun assignControls(inflatedView: View) {
		langFields[LanguageIndex.FIRST] = LanguageFieldInfo(
			inflatedView.findViewById<ConstraintLayout>(R.id.constraintlayout_first_language),
			inflatedView.findViewById<TextView>(R.id.textview_first_language),
			inflatedView.findViewById<TextView>(R.id.textview_first_lang_name)
		)

		langFields[LanguageIndex.SECOND] = LanguageFieldInfo(
			inflatedView.findViewById<ConstraintLayout>(R.id.constraintlayout_second_language),
			inflatedView.findViewById<TextView>(R.id.textview_second_language),
			inflatedView.findViewById<TextView>(R.id.textview_second_lang_name)
		)

		importButton = inflatedView.findViewById(R.id.textview_import_button)
		imageViewCloseButton = inflatedView.findViewById(R.id.imageview_close_button)
	}

	private fun assignListener() {
		importButton?.setOnClickListener { viewModel.onImportPressed() }
		imageViewCloseButton?.setOnClickListener { viewModel.onCloseButtonPressed() }
	}

	/**
	 * Clearing first keeps a second onStart from stacking duplicate subscriptions. The two
	 * progress signals show or hide the dialog of the matching type.
	 */
	private fun attachObservers() {
		clearDisposable()
		subscribe(viewModel.closeSignal) { it.runIfActed { sendCloseResult() } }
		subscribe(viewModel.importSignal) { it.runIfActed { isSuccess -> sendImportResult(isSuccess) } }
		subscribe(viewModel.selectLanguageDialog) { it.runIfActed { showSelectLanguageDialog() } }
		subscribe(viewModel.showDialogForReachingLanguagesLimit) { it.runIfActed { showDialogForReachingLanguagesLimit() } }
		subscribe(viewModel.showPurchaseDialog) { it.runIfActed { showPurchaseDialog() } }
		subscribe(viewModel.updateLanguagePair) { it.runIfActed { languages -> updateLanguagePairs(languages) } }
		subscribe(viewModel.updateControls) { it.runIfActed { controlsInformation -> updateControls(controlsInformation) } }
		subscribe(viewModel.howImportDialog) { it.runIfVisible { showHowToImportDialog() } }
		subscribe(viewModel.warningDialog) { it.runIfVisible { showWarningDialog() } }
		subscribe(viewModel.loadingProgressDialog) { it.runIfVisible { progressDialogs.show(ProgressDialogType.LOADING) }; it.runIfHidden { progressDialogs.hide(ProgressDialogType.LOADING) } }
		subscribe(viewModel.importingProgressDialog) { it.runIfVisible { progressDialogs.show(ProgressDialogType.IMPORTING) }; it.runIfHidden { progressDialogs.hide(ProgressDialogType.IMPORTING) } }
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// With a null root, the layout parameters of the inflated root are not taken from the
		// container.
		val inflatedView = inflater.inflate(R.layout.textfile_import_fragment, null)

		// Keeps the soft keyboard hidden while this screen is shown.
		activity?.window?.let {
			it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
		}

		assignControls(inflatedView)
		assignListener()
		return inflatedView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The view model is told to start only once the view and its controls exist.
		viewModel.onCreate()
	}

	/**
	 * Open progress dialogs are hidden before the subscriptions go, so none stays up after the
	 * view is gone.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		viewModel.onDestroy()
		progressDialogs.hideAll()
		clearDisposable()
	}

	/**
	 * Observers are attached before viewModel.onStart, so signals it emits during start are
	 * already caught.
	 */
	override fun onStart() {
		super.onStart()
		attachObservers()
		viewModel.onStart()
	}

	/**
	 * Unsubscribing here means signals sent while stopped are not handled until the next onStart
	 * resubscribes.
	 */
	override fun onStop() {
		super.onStop()
		progressDialogs.hideAll()
		clearDisposable()
	}

	/**
	 * The bundle is empty, so the parent only learns that the close happened.
	 */
	internal fun sendCloseResult() {
		parentFragmentManager.setFragmentResult(
			"close_result",
			Bundle()
		)
	}

	/**
	 * The parent reads the outcome from the "success" boolean under the "import_result" key.
	 */
	internal fun sendImportResult(isSuccess: Boolean) {
		val result = Bundle().apply {
			putBoolean("success", isSuccess)
		}
		parentFragmentManager.setFragmentResult(
			"import_result",
			result
		)
	}

	/**
	 * If the selected language needs explanation, the name is built from the other language of the
	 * pair instead. Both map entries must be present, or the non-null assertions throw.
	 */
	private fun getLanguageName(currentLanguages: Map<LanguageIndex, Language>, lang: LanguageIndex): CharSequence {
		val language = currentLanguages[lang]!!
		if (language.needsExplanation()) {
			val explLanguage = currentLanguages[lang.other(true)]!!
			return LanguageHelper.getExplanatoryLanguageName(explLanguage, false)
		} else {
			return language.originalName
		}
	}

	internal fun updateControls(controlsInformation: ExcelImportViewModel.ControlsInformation) {
		try {
			// Index 0 of every picker is a placeholder made from the localized "no" text,
			// lowercased and put in angle brackets, and the content columns follow it. With one
			// content column the list has size 2, so both languages default to index 1. With two
			// or more, the second language defaults to index 2.
			val columns = ArrayList<ExcelImportViewModel.ColumnInfo>()
			columns.add(
				ExcelImportViewModel.ColumnInfo(
					"<${
						_localizer.getString(R.string.dialog_no_button).lowercase(Locale.getDefault())
					}>",
					false
				)
			)
			columns.addAll(controlsInformation.contentColumns)

			// Without an attached activity, no pickers are rebuilt and the view model gets no
			// field update.
			activity?.let {
				languageFields[LanguageIndex.FIRST] =
					LanguageField(
						it,
						requireView(),
						R.id.spFirstLangWord,
						R.id.spFirstLangTransc,
						R.id.spinner_first_language_gender,
						R.id.spinner_first_language_sample,
						columns,
						1
					)
						.apply {
							// Any change in any of this language's spinners sends its whole
							// current selection. The map is read when the callback fires, so the
							// latest instance is used.
							listener = object :
								LanguageField.Listener {
								override fun onItemSelected(field: FieldType, itemId: Int) {
									viewModel.onUpdateFields(
										LanguageIndex.FIRST,
										languageFields[LanguageIndex.FIRST]!!.getSelectedLanguageDescription()
									)
								}
							}
						}

				languageFields[LanguageIndex.SECOND] = LanguageField(
					it,
					requireView(),
					R.id.spSecondLangWord,
					R.id.spSecondLangTransc,
					R.id.spinner_second_language_gender,
					R.id.spinner_second_language_sample,
					columns,
					if (columns.size > 2) 2 else 1
				)
					.apply {
						listener = object :
							LanguageField.Listener {
							override fun onItemSelected(field: FieldType, itemId: Int) {
								viewModel.onUpdateFields(
									LanguageIndex.SECOND,
									languageFields[LanguageIndex.SECOND]!!.getSelectedLanguageDescription()
								)
							}
						}
					}

				// Sends the default selections once, so the view model has a mapping before the
				// user touches a spinner.
				viewModel.onUpdateFields(LanguageIndex.FIRST, languageFields[LanguageIndex.FIRST]!!.getSelectedLanguageDescription())
				viewModel.onUpdateFields(LanguageIndex.SECOND, languageFields[LanguageIndex.SECOND]!!.getSelectedLanguageDescription())
			}

			// Each call sets a fresh click listener on each language header, replacing the earlier
			// one.
			LanguageIndex.entries.forEach { lang ->
				langFields[lang]?.parent?.let {
					it.setOnClickListener { viewModel.onLanguagePressed(lang) }
				}
			}

		} catch (ex: Exception) {
			// Any failure while building the pickers, including a missing view from requireView,
			// is sent to the view model rather than thrown.
			viewModel.riseError(ex.message, ex)
		}
	}

	/**
	 * The picker label and the title show the same name. A missing language in the map throws in
	 * getLanguageName.
	 */
	internal fun updateLanguagePairs(currentLanguages: Map<LanguageIndex, Language>) {
		langFields[LanguageIndex.FIRST]?.let {
			it.field.text = getLanguageName(currentLanguages, LanguageIndex.FIRST)
			it.textViewLanguageTitle.text = getLanguageName(currentLanguages, LanguageIndex.FIRST)
		}
		langFields[LanguageIndex.SECOND]?.let {
			it.field.text = getLanguageName(currentLanguages, LanguageIndex.SECOND)
			it.textViewLanguageTitle.text = getLanguageName(currentLanguages, LanguageIndex.SECOND)
		}

	}

	/**
	 * The state of the "don't show again" checkbox goes back to the view model when the user
	 * confirms.
	 */
	private fun showHowToImportDialog() {
		SyladexPopupDialog.Builder(requireActivity())
			.content(_localizer.getStringFromHtml(R.string.dialog_import_second_description))
			.restrictWidth(DimenHelper.getDimension(requireActivity(), R.dimen.popupInfoDialogSize).float)
			.neverShowCheckBox(true)
			.onPositive { result ->
				viewModel.onHowToImportDialogFinished(result.notShowThisMessage)
			}
			.show()
	}

	/**
	 * Only Continue reports back. Cancel just closes the dialog, and the view model hears nothing.
	 */
	private fun showWarningDialog() {
		SyladexPopupDialog.Builder(requireActivity())
			.content(_localizer.getStringFromHtml(R.string.dialog_export_xls_first_row_is_empty))
			.severity(SeverityType.WARNING)
			.negativeButton()
			.negativeButtonText(_localizer.getString(R.string.dialog_cancel_button))
			.positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
			.onPositive { _  ->
				viewModel.onWarningDialogFinished()
			}
			.show()
	}

	/**
	 * Shown through the activity's fragment manager, not this fragment's parent manager.
	 */
	internal fun showSelectLanguageDialog() {
		LanguageSelectionDialog.show(
			requireActivity().supportFragmentManager,
			LanguageSelectionMode.LANGUAGE
		)
	}

	/**
	 * The explore button only notifies the view model. Opening the purchase flow is left to the
	 * view model's showPurchaseDialog signal.
	 */
	internal fun showDialogForReachingLanguagesLimit() {
		UnlockPremiumFeatureDialog.Builder(requireActivity())
			.content(_localizer.getStringFromHtml(R.string.dialog_message_languages_limit_during_import))
			.setExploreButtonText(_localizer.getString(R.string.dialog_explore_premium_features_button_text))
			.restrictWidth(
				DimenHelper.getDimension(
					requireActivity(),
					R.dimen.popupInfoDialogSize
				).float
			)
			.supportAutoLink(true)
			.setExploreButtonListener {
				viewModel.onAskForPurchase()
			}
			.build()
			.show()
	}

	/**
	 * Unlike the language dialog, the purchase flow is started on the parent fragment manager.
	 */
	internal fun showPurchaseDialog() {
		purchaseDialogHelper.start(parentFragmentManager)
	}
}
