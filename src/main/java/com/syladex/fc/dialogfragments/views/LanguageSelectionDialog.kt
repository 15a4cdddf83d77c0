/*
 * Shows a searchable language list in a dialog and passes search text, item clicks and back
 * presses to a view model picked by mode. The mode is stored only as the fragment tag set by show,
 * and is read back from that tag when needed. onViewCreated binds the views and adapter, sets
 * listeners and the hint, and subscribes to the view model's close and language streams. Each
 * language emission replaces the adapter contents, a true close signal dismisses the dialog, and
 * onDestroyView clears the subscriptions.
 */
package com.syladex.fc.dialogfragments.views

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView

import androidx.fragment.app.e_2
import androidx.fragment.app.w_2
import androidx.lifecycle.t_2

import U2.b_2
import U2.g_2

import com.syladex.fc.R
import com.syladex.fc.controls.views.CupertinoEditText
import com.syladex.fc.dialogfragments.enums.LanguageSelectionMode
import com.syladex.fc.dialogfragments.view_models.LanguageSelectionDialogViewModel
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.viewadapter.languages.lang_adapter.LangAdapter
import com.syladex.fc.presentation.viewadapter.languages.lang_adapter.LangAdapterItemData

import z2.p_2

class LanguageSelectionDialog : e_2() {
    private val _application: MainApplication by lazy { requireActivity().application as MainApplication }

    private val _localizer: g_2 get() = _application.localizer
    /**
     * Created on first access, which happens through init() in onViewCreated; the provider returns
     * the model for the mode taken from the tag.
     */
    private val _viewModel: LanguageSelectionDialogViewModel by lazy { _application.generalProvider.presentationProvider.getViewModelsProvider().getLanguageSelectionDialogViewModel(mode) }
    /**
     * Recomputed from the fragment tag on every read, so the dialog must carry a tag, as show
     * gives it; a null tag throws.
     */
    private val mode: LanguageSelectionMode get() = LanguageSelectionMode.findByTagOrNative(this.tag!!)

    private lateinit var _editTextSearch: CupertinoEditText
    private lateinit var _listView: ListView
    private lateinit var _adapter: LangAdapter

    /**
     * Holds the subscriptions made in attachObservers until onDestroyView clears them.
     */
    private val _disposables: ClosableDisposables =
        ClosableDisposables.getFactory().create()

    companion object {
        // The mode's tag becomes the fragment tag, which is the only place this dialog keeps its
        // mode.
        fun show(fragmentManager: w_2, mode: LanguageSelectionMode) {
            val dialog = LanguageSelectionDialog()
            dialog.show(fragmentManager, mode.getTag())
        }
    }

    private fun adjustControls() {
        val mode = LanguageSelectionMode.findByTag(this.tag!!)!!
        _editTextSearch.setHint(
            when (mode) {
                LanguageSelectionMode.LANGUAGE ->
                    _localizer.d(R.string.dialog_language_selection_title)
                LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION ->
                    _localizer.d(R.string.dialog_language_selection_native_language)
                LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION ->
                    _localizer.d(R.string.dialog_language_selection_learning_language)
            }
        )
    }

    /**
     * Must run before assignListeners and adjustControls, because both read these lateinit fields.
     */
    private fun assignControls(view: View) {
        _editTextSearch = view.findViewById<CupertinoEditText>(R.id.edittext_search)
        _adapter =
            LangAdapter(requireActivity(), R.layout.item_language_dropdown, true)
        _listView = view.findViewById<ListView>(R.id.listview_items).apply {
            setAdapter(_adapter)
        }
    }

    private fun assignListeners() {
        _editTextSearch.setListener(object : EditTextListener {
            // Each edit sends the trimmed text, so " ab " and "ab" reach the view model as the
            // same query.
            override fun duringTextChange(text: CharSequence?) {
                _viewModel.onSearchTextChanged(text.toString().trim())
            }

            // The field's icon is handled like a back press, which goes to the view model rather
            // than closing the dialog here.
            override fun onIconPressed(text: CharSequence?) {
                _viewModel.onBackButtonPressed()
            }
        })

        // The clicked row must be LangAdapterItemData, or the cast throws; its lang id goes
        // through p_2.j, and a null result throws before the view model is called.
        _listView.setOnItemClickListener { parent, view, position, id ->
            val language: p_2 =
                p_2.j((_adapter.getItem(position) as LangAdapterItemData).lang.id)!!
            _viewModel.onItemPressed(language)
        }
    }

    private fun attachObservers() {
        // Only a true value closes the dialog; false is ignored.
        _disposables.add(
            _viewModel.getCloseSignal()
                .subscribe(
                    { value: Boolean -> if (value) close() },
                    t_2.a(this)
                )
        )

        _disposables.add(
            _viewModel.getLanguagesLive()
                .subscribe(
                    { value ->
                        updateLanguages(value)
                    }, t_2.a(this)
                )
        )
    }

    private fun close() {
        dismiss()
    }

    /**
     * Rebuilds the list from scratch by clearing, adding one item per info, sorting and then
     * notifying. This way each emission replaces the rows on screen, whatever order the infos
     * arrive in. In learning-language mode the categories and TTS support are also added, so three
     * infos give three sorted rows with those extras.
     */
    private fun updateLanguages(infos: List<LanguageSelectionDialogViewModel.LanguageInformation>) {
        _adapter.clear()
        val mode: LanguageSelectionMode = LanguageSelectionMode.findByTag(this.tag!!)!!
        when (mode) {
            LanguageSelectionMode.LANGUAGE,
            LanguageSelectionMode.NATIVE_LANGUAGE_SELECTION ->
                for (info in infos) {
                    _adapter.addItem(info.languageType)
                }
            LanguageSelectionMode.LEARNING_LANGUAGE_SELECTION ->
                for (info in infos) {
                    _adapter.addItem(
                        info.languageType,
                        info.defaultCategories,
                        info.ttsSupport
                    )
                }
        }
        _adapter.sort()
        _adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait uses a full-screen style with no title; landscape uses the platform Material
        // dialog theme and is sized later in onStart.
        if (!ActivityHelper.isLandscape(getContext())) {
            this.setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment)
        } else {
            this.setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Dialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back goes to the view model instead of dismissing, because this override does not call
        // super.
        val dlg = object : Dialog(requireContext(), this.theme) {
            override fun onBackPressed() {
                _viewModel.onBackButtonPressed()
            }
        }

        dlg.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancelling turned off, the dialog closes through the view model's close signal or
        // an explicit dismiss.
        isCancelable = false
        return dlg
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_language_selection, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the subscriptions here keeps later emissions from updating the adapter of a
        // destroyed view.
        _viewModel.onDestroy()
        _disposables.clear()
    }

    override fun onStart() {
        super.onStart()
        if (ActivityHelper.isLandscape(getContext())) {
            // In landscape the dialog takes a configured fraction of the screen width
            val percent =
                b_2.a.R(requireActivity(), R.dimen.fragmentPopupDialogSize).float
            // For example, a fraction of 0.6 and a value of 2000 from b_2.a.T give a width of
            // 1200; toInt drops any fraction.
            val w = (percent * b_2.a.T(requireActivity())).toInt()
            val h = ViewGroup.LayoutParams.MATCH_PARENT
            dialog?.window?.setLayout(w, h)
        } else {
            val w = ViewGroup.LayoutParams.MATCH_PARENT
            val h = ViewGroup.LayoutParams.MATCH_PARENT
            dialog?.window?.setLayout(w, h)
        }
        _viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init runs first and also creates the lazy view model. attachObservers runs before
        // onCreate, so the subscriptions already exist when the view model is told the view is
        // ready.
        _viewModel.init()

        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        _viewModel.onCreate()
    }
}
