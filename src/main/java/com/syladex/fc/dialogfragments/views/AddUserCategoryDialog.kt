/*
 * Shows a non-cancelable dialog for creating a user category, with one name per language slot and
 * an optional default-category checkbox. The fragment only renders state and forwards clicks. On
 * view creation it binds controls, wires listeners and subscribes to view-model streams, then
 * calls the view model's onCreate. The view model pushes names with language labels, the checkbox
 * state and an empty-name warning. The language pair stored from the names update is read with a
 * non-null assertion when Create is pressed, so updateNames must have run before that.
 */
package com.syladex.fc.dialogfragments.views

import U2.DialogUtils
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedCheckbox
import com.syladex.fc.controls.views.PrimaryButton
import com.syladex.fc.controls.views.SecondaryButton
import com.syladex.fc.dialogfragments.controls.EditTextWrapper
import com.syladex.fc.dialogfragments.view_models.AddUserCategoryViewModel
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.enums.SeverityType

import java.util.Formatter

import z2.LanguageName
import z2.LanguagePair
import z2.LanguageSlot
import z2.getLabel
import z2.toLanguageInfo

class AddUserCategoryDialog : BaseDialogFragment() {
    companion object {
        const val TAG = "AddUserCategoryDialog"

        fun newInstance() = AddUserCategoryDialog()
    }

    /**
     * Assigned only in updateNames, so it stays null until the first names update arrives.
     */
    private var _languagePair: LanguagePair? = null
    private lateinit var _textViewSecondName: TextView
    private lateinit var _editTextSecondName: EditText
    private lateinit var _checkBoxDefaultCategoryForAdding: RoundedCheckbox
    private lateinit var _buttonCreate: PrimaryButton
    private lateinit var _buttonCancel: SecondaryButton

    /**
     * Resolved from the base class's provider on first access, then reused for this fragment
     * instance.
     */
    private val _viewModel: AddUserCategoryViewModel by lazy {
        _viewModelProvider.addUserCategoryViewModel
    }

    /**
     * Keyed by slot so updateNames and onAcceptButtonPressed can reach each language's input; the
     * map keeps insertion order, FIRST before SECOND.
     */
    private val _textViewNames: MutableMap<LanguageSlot, EditTextWrapper> = LinkedHashMap()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside taps do not dismiss the dialog, so it closes only through
        // closeSignal.
        setCancelable(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_user_category, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the view model's onCreate in onViewCreated, so its lifetime follows the
        // view's.
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // The window width is a fraction of the screen width; for example, 0.8 of 1080 px gives
        // 864 px, while the height wraps content.
        val widthPercent = DialogUtils.getDimension(requireActivity(), R.dimen.popupInfoDialogSize).float
        val width = (DialogUtils.getScreenWidth(requireActivity()) * widthPercent).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: the lateinit fields must be bound before listeners use them, and
        // observers must subscribe before the view model's onCreate so its first emissions are
        // received.
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        _viewModel.onCreate()
    }


    private fun assignControls(view: View) {
        // Fresh wrappers replace any left from an earlier view of this fragment.
        _textViewNames[LanguageSlot.FIRST] = EditTextWrapper()
        _textViewNames[LanguageSlot.SECOND] = EditTextWrapper()

        _textViewNames[LanguageSlot.FIRST]?.setControl(view.findViewById(R.id.edittext_first_language))
        // The second slot wraps both its edit text and a tappable label that stands in for it
        // until tapped.
        _textViewNames[LanguageSlot.SECOND]?.setControls(
            view.findViewById(R.id.edittext_second_name),
            view.findViewById(R.id.textview_second_name)
        )

        // The same two views are also held directly so the click listener can swap their
        // visibility.
        _editTextSecondName = view.findViewById(R.id.edittext_second_name)
        _textViewSecondName = view.findViewById(R.id.textview_second_name)

        _checkBoxDefaultCategoryForAdding = view.findViewById(R.id.checkbox_default_category)
        _buttonCreate = view.findViewById(R.id.button_create)
        _buttonCancel = view.findViewById(R.id.button_cancel)
    }

    private fun assignListeners() {
        // Tapping the label hides it, reveals the edit text and moves focus there.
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

    private fun adjustControls() {
        _textViewSecondName.visibility = View.VISIBLE
        _textViewNames[LanguageSlot.FIRST]?.requestFocus()

        DialogUtils.setWindowSoftInput(requireDialog().window!!)
    }

    private fun attachObservers() {
        subscribe(_viewModel.closeSignal) { close() }
        subscribe(_viewModel.updateNames) { state ->
            state.runIfActed { updateNames(it) }
        }
        // A visible state shows the checkbox and sets its value, while a hidden state removes it
        // from the layout.
        subscribe(_viewModel.updateDefaultCategory) { state ->
            state.runIfVisible { updateDefaultCategory(it) }
            state.runIfHidden { hideDefaultCategoryControl() }
        }
        subscribe(_viewModel.showDialogNameCanNotBeEmpty) { state ->
            state.runIfVisible {
                showDialogNameCanNotBeEmpty()
            }
        }
    }


    private fun close() {
        dismiss()
    }

    private fun hideDefaultCategoryControl() {
        _checkBoxDefaultCategoryForAdding.visibility = View.GONE
    }

    private fun onAcceptButtonPressed() {
        // Pairs each slot's language from the stored pair with that slot's typed text. Emptiness
        // checks happen in the view model, which answers through showDialogNameCanNotBeEmpty.
        _viewModel.onAcceptButtonPressed(
            firstNamePair = LanguageName(
                _languagePair!!.getLanguage(LanguageSlot.FIRST).toLanguageInfo(),
                _textViewNames[LanguageSlot.FIRST]?.getText()
            ),
            secondNamePair = LanguageName(
                _languagePair!!.getLanguage(LanguageSlot.SECOND).toLanguageInfo(),
                _textViewNames[LanguageSlot.SECOND]?.getText()
            ),
            defaultCategory = _checkBoxDefaultCategoryForAdding.isChecked,
        )
    }

    private fun showDialogNameCanNotBeEmpty() {
        SyladexToast.makeText(
            requireActivity(),
            _localizer.d(R.string.dialog_empty_base_name),
            Toast.LENGTH_SHORT,
            SeverityType.WARNING
        ).show()
    }

    private fun updateDefaultCategory(isDefaultCategory: Boolean) {
        // Visibility is restored because an earlier hidden state may have set the checkbox to
        // GONE.
        _checkBoxDefaultCategoryForAdding.visibility = View.VISIBLE
        _checkBoxDefaultCategoryForAdding.setChecked(isDefaultCategory)
    }

    private fun updateNames(names: AddUserCategoryViewModel.NamesInfo) {
        // Rebuilds the language pair from the update, and onAcceptButtonPressed later reads it.
        LanguagePair().apply {
            setLanguages(
                names.getLanguage(LanguageSlot.FIRST),
                names.getLanguage(LanguageSlot.SECOND)
            )
            _languagePair = this
        }

        for (slot in LanguageSlot.entries) {
            Formatter().use { formatter ->
                val hint = names.getLanguage(slot).getLabel()
                // The hint is the slot language's label, asserted non-null.
                _textViewNames[slot]?.setHint(hint!!)
            }
            // Only non-null names overwrite a field, so a null name leaves the current text as it
            // is.
            if (names.getName(slot) != null) {
                _textViewNames[slot]?.setText(names.getName(slot))
            }
        }
    }
}
