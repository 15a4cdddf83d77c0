/*
 * Shows a non-cancelable dialog for picking a language. The LanguageSelectionMode travels as the
 * fragment tag and decides which view model is built, which hint the search field shows, and which
 * details each list row carries. The fragment forwards search text, item taps, back presses and
 * lifecycle calls to LanguageSelectionDialogViewModel. It then only renders what the view model
 * emits: a close signal, a progress flag and the language list. onViewCreated binds the lateinit
 * views before the listeners, hint and observers use them.
 */
package com.syladex.fc.presentation.dialogfragments.views

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.syladex.core.languages.LanguageType
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseEdgeToEdgeDialogFragment
import com.syladex.fc.presentation.controls.edits.CupertinoEditText
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode.LANGUAGE
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION
import com.syladex.fc.presentation.dialogfragments.enums.LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION
import com.syladex.fc.presentation.dialogfragments.utils.setBackHandling
import com.syladex.fc.presentation.dialogfragments.view_models.LanguageSelectionDialogViewModel
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.viewadapter.languages.lang_adapter.LangAdapter

class LanguageSelectionDialog : BaseEdgeToEdgeDialogFragment() {

    /**
     * Re-read from the tag on each access, and the tag exists only once the fragment has been
     * shown, so reading this earlier throws.
     */
    private val mode: LanguageSelectionMode
        get() = LanguageSelectionMode.findByTagOrNative(tag!!)!!

    /**
     * Built lazily on first use, when the tag and therefore the mode are available; that one
     * instance then serves every later callback.
     */
    private val _viewModel: LanguageSelectionDialogViewModel by lazy { _viewModelProvider.getLanguageSelectionDialogViewModel(mode) }

    private lateinit var _editTextSearch: CupertinoEditText
    private lateinit var _adapter: LangAdapter
    private lateinit var _listView: ListView
    private lateinit var _progressBar: ProgressBar

    companion object {
        fun show(fragmentManager: FragmentManager, mode: LanguageSelectionMode) {
            val dialog = LanguageSelectionDialog()
            // The mode's tag becomes the fragment tag, which is how the mode lookups in this class
            // recover it.
            dialog.show(fragmentManager, mode.tag)
        }

        @JvmStatic
        fun onItemClicked(dialog: LanguageSelectionDialog, parent: android.widget.AdapterView<*>, view: View, position: Int, id: Long) {
            val item = dialog._adapter.getItem(position)
            dialog._viewModel.onItemPressed(LanguageType.fromId(item.lang.id)!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_language_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        // Called last so the subscriptions made in attachObservers already receive whatever
        // onCreate publishes.
        _viewModel.onCreate()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        // Back presses go to the view model instead of dismissing, and with isCancelable false the
        // framework does not close the dialog on its own.
        dialog.setBackHandling { _viewModel.onBackButtonPressed() }
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background, so only the layout itself is drawn.
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        isCancelable = false
        return dialog
    }

    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    //- misc

    private fun assignControls(view: View) {
        _editTextSearch = view.findViewById(R.id.edittext_search)
        // The adapter is bound to the list once here; updateLanguages refills it in place rather
        // than replacing it.
        _adapter = LangAdapter(requireActivity(), R.layout.item_language_dropdown, true)
        _listView = view.findViewById(R.id.listview_items)
        _listView.adapter = _adapter
        _progressBar = view.findViewById(R.id.progress_bar_loading)
    }

    private fun assignListeners() {
        _editTextSearch.setListener(object : EditTextListener {
            override fun duringTextChange(text: CharSequence?) {
                // The text is trimmed first, so " fr " and "fr" produce the same search.
                _viewModel.onSearchTextChanged(text.toString().trim())
            }

            // The search field's icon behaves like the back button.
            override fun onIconPressed(text: CharSequence?) {
                _viewModel.onBackButtonPressed()
            }
        })

        _listView.setOnItemClickListener { _, _, position, _ ->
            val item = _adapter.getItem(position)
            // Throws if the adapter item's id has no matching LanguageType.
            _viewModel.onItemPressed(LanguageType.fromId(item.lang.id)!!)
        }
    }

    private fun adjustControls() {
        val mode = LanguageSelectionMode.findByTag(tag!!)!!
        // The hint tells the user which kind of language is being chosen in this mode.
        val hint = when (mode) {
            LANGUAGE -> _localizer.getString(R.string.dialog_language_selection_title)
            NATIVE_LANGUAGE_SELECTION -> _localizer.getString(R.string.dialog_language_selection_native_language)
            LEARNING_LANGUAGE_SELECTION -> _localizer.getString(R.string.dialog_language_selection_learning_language)
        }
        _editTextSearch.hint = hint!!
    }

    private fun attachObservers() {
        // The fragment never dismisses itself anywhere else; close() is reached only from this
        // subscription.
        subscribe(_viewModel.closeSignal) { evt ->
            evt.runIfActed { close() }
        }

        subscribe(_viewModel.showProgress) { evt ->
            evt.runIfVisible { showProgress() }
            evt.runIfHidden { hideProgress() }
        }

        subscribe(_viewModel.languagesLive) { languages -> updateLanguages(languages) }
    }

    //- UI actions

    private fun close() {
        this.dismiss()
    }

    private fun showProgress() {
        _progressBar.visibility = View.VISIBLE
        _listView.visibility = View.GONE
    }

    private fun hideProgress() {
        _progressBar.visibility = View.GONE
        _listView.visibility = View.VISIBLE
    }

    private fun updateLanguages(languages: List<LanguageSelectionDialogViewModel.LanguageInformation>) {
        // Cleared first so each emission replaces the whole list instead of appending to it.
        _adapter.clear()
        val mode = LanguageSelectionMode.findByTag(this.tag!!)!!
        when (mode) {
            LANGUAGE, NATIVE_LANGUAGE_SELECTION -> {
                for (information in languages) _adapter.addItem(information.languageType)
            }
            // Learning-language rows also carry default categories and text-to-speech support,
            // while the other two modes add only the language type.
            LEARNING_LANGUAGE_SELECTION -> {
                for (information in languages) _adapter.addItem(
                    information.languageType,
                    information.defaultCategories,
                    information.ttsSupport
                )
            }
        }

        // Sorted once after all items are added, then a single notifyDataSetChanged redraws the
        // ListView.
        _adapter.sort()
        _adapter.notifyDataSetChanged()
    }
}
