/*
 * A modal dialog where the user enters a category name in two languages and can tick a "default
 * for adding" checkbox, then hands the entries to AddUserCategoryViewModel. onViewCreated binds
 * the views, wires the click listeners, sets the initial visibility and subscribes to the view
 * model's streams, then calls onCreate. The view model then pushes back the languages and names,
 * the dialog mode (create, merge or rename) and the checkbox state. The accept handler reads the
 * language pair that updateNames stores, so updateNames must have run before accept is pressed.
 * Dismissal happens only through close, triggered by the view model's closeSignal.
 */
package com.syladex.fc.presentation.dialogfragments.views

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.grammar.LanguageNames
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.grammar.TranslationEntry as LocalizedName
import utils.LanguageUtils
import app.util2.UTC_ZONE
import app.util2.getResourceValue
import app.util2.getScreenWidth
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.PrimaryButton
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.controls.buttons.SecondaryButton
import com.syladex.fc.presentation.dialogfragments.controls.EditTextWrapper
import com.syladex.fc.presentation.dialogfragments.view_models.AddUserCategoryViewModel
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import java.util.Formatter

class AddUserCategoryDialog : BaseDialogFragment() {
    /**
     * Controls
     */
    private lateinit var _editTextSecondName: EditText
    /**
     * A tappable label that stands in for _editTextSecondName until clicked. The same two views
     * are also handed to the SECOND wrapper in assignControls.
     */
    private lateinit var _textViewSecondName: TextView
    private lateinit var _checkBoxDefaultCategoryForAdding: RoundedCheckbox
    private lateinit var _buttonCreate: PrimaryButton
    private lateinit var _buttonCancel: SecondaryButton
    private lateinit var _textviewCaption: TextView
    private lateinit var _textviewMergingExplanation: TextView

    /**
     * Resolved on first access, which is in attachObservers during onViewCreated, so the provider
     * from BaseDialogFragment must be ready by then.
     */
    private val _viewModel: AddUserCategoryViewModel by lazy {
        _viewModelProvider.addUserCategoryViewModel
    }

    /**
     * Stays null until updateNames runs, and onAcceptButtonPressed dereferences it with !!.
     */
    private var _languagePair: LanguagePair2? = null
    /**
     * assignControls fills the FIRST and SECOND keys. updateNames loops over every LanguageSide
     * entry, and the safe calls skip any side without a wrapper.
     */
    private var _textViewNames: MutableMap<LanguageSide, EditTextWrapper> = mutableMapOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature is requested before any content is set, and the zero colour is fully
        // transparent so only the inflated layout is visible. Making the dialog non-cancelable
        // stops back presses and outside taps from dismissing it.
        val dialog = Dialog(requireContext(), theme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        this.isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_category, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        val utc = UTC_ZONE
        // The width is a fraction from a dimen resource times the screen width; for example 0.9 of
        // 1080 px gives 972 px. The height wraps the content. This is set in onStart, when the
        // dialog window exists.
        val widthPercent = requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float
        val width = (requireActivity().getScreenWidth() * widthPercent).toInt()
        this.dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: the lateinit controls must be assigned before listeners and
        // adjustControls touch them. Subscriptions are in place before the view model's onCreate
        // runs.
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        // Start ViewModel
        _viewModel.onCreate()
    }

    /**
     * The merge explanation starts hidden until updateDialogType selects MERGE, and the
     * first-language field gets the initial focus.
     */
    private fun adjustControls() {
        _textViewSecondName.visibility = View.VISIBLE
        _textViewNames[LanguageSide.FIRST]?.requestFocus()
        _textviewMergingExplanation.visibility = View.GONE

        // Show the keyboard when the dialog opens
        val utc = UTC_ZONE
        // requireDialog throws if there is no dialog; the soft-input mode asks the window to show
        // the keyboard.
        requireDialog().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun attachObservers() {
        subscribe(_viewModel.closeSignal) {
            close()
        }
        subscribe(_viewModel.updateNames) {
            it.runIfActed { names: AddUserCategoryViewModel.NamesInfo -> updateNames(names) }
        }
        // The checkbox stream either shows the checkbox and sets its state, or hides the control
        // entirely.
        subscribe(_viewModel.updateDefaultCategory) {
            it.runIfVisible { isDefaultCategory: Boolean -> updateDefaultCategory(isDefaultCategory) }
            it.runIfHidden { hideDefaultCategoryControl() }
        }
        subscribe(_viewModel.updateDialogType) {
            it.runIfActed { type: AddUserCategoryViewModel.DialogType -> updateDialogType(type) }
        }
        subscribe(_viewModel.showDialogNameCanNotBeEmpty) {
            it.runIfVisible { showDialogNameCanNotBeEmpty() }
        }
    }

    private fun updateDefaultCategory(isDefaultCategory: Boolean) {
        _checkBoxDefaultCategoryForAdding.visibility = View.VISIBLE
        _checkBoxDefaultCategoryForAdding.isChecked = isDefaultCategory
    }

    /**
     * Rebuilds the language pair that accept reads later. For each side, the hint becomes the
     * language's display name, and the !! throws if no display name is found. A null name leaves
     * the field's current text untouched instead of clearing it.
     */
    private fun updateNames(names: AddUserCategoryViewModel.NamesInfo) {
        _languagePair = LanguagePair2().apply {
            setLanguages(names.getLanguage(LanguageSide.FIRST), names.getLanguage(LanguageSide.SECOND))
        }
        for (languageSide in LanguageSide.entries) {
            val formatter = Formatter()
            val langName = LanguageNames.getDisplayName(names.getLanguage(languageSide))
            _textViewNames[languageSide]?.setHint(langName!!)
            formatter.close()
            if (names.getName(languageSide) != null) {
                _textViewNames[languageSide]?.setText(names.getName(languageSide))
            }
        }
    }

    /**
     * Both when expressions list every DialogType branch with no else, so a new type has to be
     * handled here.
     */
    private fun updateDialogType(dialogType: AddUserCategoryViewModel.DialogType) {
        val okButtonName = when(dialogType) {
            AddUserCategoryViewModel.DialogType.CREATE -> {
                _localizer.getString(R.string.dialog_button_create)
            }
            AddUserCategoryViewModel.DialogType.MERGE -> {
                 _localizer.getString(R.string.dialog_button_merge)
            }
            AddUserCategoryViewModel.DialogType.RENAME -> {
                 _localizer.getString(R.string.dialog_button_apply)
            }

        }
        _buttonCreate.text = okButtonName

        val headerText = when(dialogType) {
            AddUserCategoryViewModel.DialogType.CREATE -> {
                _localizer.getString(R.string.dialog_create_new_category_title)
            }
            AddUserCategoryViewModel.DialogType.MERGE -> {
                 _localizer.getString(R.string.dialog_merge_new_category_title)
            }
            AddUserCategoryViewModel.DialogType.RENAME -> {
                 _localizer.getString(R.string.dialog_rename_category_title)
            }

        }
        _textviewCaption.text = headerText

        // The explanation text is shown only for MERGE; CREATE and RENAME hide it.
        _textviewMergingExplanation.visibility = if(dialogType == AddUserCategoryViewModel.DialogType.MERGE) {
            View.VISIBLE
        }
        else {
            View.GONE
        }
    }

    /**
     * A short warning toast, raised by the view model's showDialogNameCanNotBeEmpty stream.
     */
    private fun showDialogNameCanNotBeEmpty() {
        SyladexToast.makeText(requireActivity(), _localizer.getString(R.string.dialog_empty_base_name), Toast.LENGTH_SHORT, SeverityType.WARNING).show()
    }

    private fun assignControls(view: View) {
        _textViewNames[LanguageSide.FIRST] = EditTextWrapper()
        _textViewNames[LanguageSide.SECOND] = EditTextWrapper()
        _textViewNames[LanguageSide.FIRST]?.setControl(view.findViewById<EditText>(R.id.edittext_first_language))
        // The second wrapper gets both the editor and its label, while the same two views are also
        // kept in their own fields for the tap-to-edit swap.
        _textViewNames[LanguageSide.SECOND]?.setControls(view.findViewById<EditText>(R.id.edittext_second_name), view.findViewById<TextView>(R.id.textview_second_name))
        _editTextSecondName = view.findViewById(R.id.edittext_second_name)
        _textViewSecondName = view.findViewById(R.id.textview_second_name)
        _checkBoxDefaultCategoryForAdding = view.findViewById(R.id.checkbox_default_category)
        _textviewCaption = view.findViewById(R.id.textview_caption)
        _textviewMergingExplanation = view.findViewById(R.id.textview_merging_explanation)
        _buttonCreate = view.findViewById(R.id.button_create)
        _buttonCancel = view.findViewById(R.id.button_cancel)
    }

    private fun close() {
        dismiss()
    }

    private fun assignListeners() {
        // Tapping the label swaps it for the editor and moves focus there.
        _textViewSecondName.setOnClickListener {
            _editTextSecondName.visibility = View.VISIBLE
            _textViewSecondName.visibility = View.GONE
            _editTextSecondName.requestFocus()
        }
        _buttonCreate.setOnClickListener {
            onAcceptButtonPressed()
        }

        _buttonCancel.setOnClickListener {
            _viewModel.onCancelButtonPressed()
        }
    }

    /**
     * Sends one language code and name pair per side, plus the checkbox state. A missing wrapper
     * yields a null name. Empty-name handling and closing are left to the view model.
     */
    private fun onAcceptButtonPressed() {
        _viewModel.onAcceptButtonPressed(
            LocalizedName(
                LanguageUtils.toLanguageCode(_languagePair!!.getLanguage(LanguageSide.FIRST)),
                _textViewNames[LanguageSide.FIRST]?.getText()
            ),
            LocalizedName(
               LanguageUtils.toLanguageCode(_languagePair!!.getLanguage(LanguageSide.SECOND)),
               _textViewNames[LanguageSide.SECOND]?.getText()
            ),
            this._checkBoxDefaultCategoryForAdding.isChecked
        )
    }

    /**
     * A hidden checkbox keeps its isChecked value, which onAcceptButtonPressed still sends.
     */
    private fun hideDefaultCategoryControl() {
        _checkBoxDefaultCategoryForAdding.visibility = View.GONE
    }



    companion object {
        const val TAG = "AddUserCategoryDialog"
        /**
         * Takes no arguments, so every piece of content arrives through the view model streams.
         */
        fun newInstance(): AddUserCategoryDialog {
            return AddUserCategoryDialog()
        }
    }
}
