/*
 * Shows a list of Google Sheets that a view model supplies, with a search field whose trimmed text
 * is passed to that view model. Data flows one way: user input goes to the view model, and the
 * view model pushes back sheet lists, search text, progress state and close events, which this
 * dialog only renders. Back presses and the search icon both call onBackButtonPressed, and the
 * dialog is not cancelable, so the view model decides when it closes. In portrait the dialog fills
 * the screen; in landscape it uses the dialog theme with a width set in onStart.
 */
package com.syladex.fc.dialogfragments.google_sheets

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syladex.fc.R
import com.syladex.fc.controls.views.CupertinoEditText
import com.syladex.fc.dialogfragments.google_sheets.SelectGoogleSheetViewModel.GoogleSheetsInformation
import com.syladex.fc.dialogfragments.google_sheets.SelectGoogleSheetViewModel.NoSheetsReason
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.listeners.EditTextListener
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary.TElement
import U2.DisplayHelper

public class SelectGoogleSheetDialog : BaseDialogFragment() {

    private lateinit var _editTextSearch: CupertinoEditText
    private lateinit var _listView: ListView
    private lateinit var _progressBar: ProgressBar
    private lateinit var _textViewEmptyList: TextView
    private lateinit var _adapter: StringAdapterWithSummary<TElement>

    /**
     * Holds the last query sent to or received from the view model, so an unchanged query is not
     * sent again.
     */
    private var _searchString: String = ""

    /**
     * Created on first access through the base class's provider, so it is not resolved before the
     * fragment is used.
     */
    private val _viewModel: SelectGoogleSheetViewModel by lazy { _viewModelProvider.getSelectGoogleSheetViewModel() }

    /**
     * Sets the starting state: the list is visible, and the spinner and empty label stay hidden
     * until the view model reports otherwise.
     */
    private fun adjustControls() {
        _listView.visibility = View.VISIBLE
        _progressBar.visibility = View.GONE
        _textViewEmptyList.visibility = View.GONE
    }

    private fun assignControls(view: View) {
        _editTextSearch = view.findViewById(R.id.edittext_search)
        _adapter = StringAdapterWithSummary<TElement>(
            requireActivity(), R.layout.google_sheets_popup_items, ArrayList<TElement>(),
        )
        _listView = view.findViewById(R.id.listview_sheets)
        _listView.adapter = _adapter
        _progressBar = view.findViewById(R.id.progress_bar)
        _textViewEmptyList = view.findViewById(R.id.textview_empty_list)
    }

    private fun assignListeners() {
        _editTextSearch.setListener(
            object : EditTextListener {
                override fun duringTextChange(text: CharSequence?) {
                    // Trimming makes "abc " equal to "abc", so typing a trailing space does not
                    // start another search.
                    val s: String = text.toString().trim()
                    if (_searchString != s) {
                        _searchString = s
                        _viewModel.onChangeSearchString(_searchString)
                    }
                }

                // The field's icon acts as a back button rather than clearing the text.
                override fun onIconPressed(text: CharSequence?) {
                    _viewModel.onBackButtonPressed()
                }
            },
        )

        // Only the row position is forwarded, so it indexes the items in the order updateItems
        // last added them.
        _listView.setOnItemClickListener { _, _, position, _ -> _viewModel.onItemPressed(position) }
    }

    private fun attachObservers() {
        subscribe(_viewModel.closeView) { close() }
        subscribe(_viewModel.googleSheets) { data ->
            data.runIfActed {
                updateItems(it)
            }
        }
        subscribe(_viewModel.searchText) { data ->
            data.runIfActed {
                updateSearchString(it)
            }
        }
        subscribe(_viewModel.progressBar) { data ->
            data.run {
                // These calls toggle only the list and the spinner. The empty label keeps whatever
                // state updateEmptyListLabel last gave it.
                runIfVisible { showProgress() }
                runIfHidden { hideProgress() }
            }
        }
    }

    private fun close() {
        dismiss()
    }

    private fun hideProgress() {
        _listView.visibility = View.VISIBLE
        _progressBar.visibility = View.GONE
    }

    private fun showProgress() {
        _listView.visibility = View.GONE
        _progressBar.visibility = View.VISIBLE
    }

    /**
     * NO_AT_ALL and NO_MATCHING show different messages, separating a source with no sheets from a
     * search that matched none.
     */
    private fun updateEmptyListLabel(noSheetsReason: NoSheetsReason) {
        when (noSheetsReason) {
            NoSheetsReason.NONE -> {
                _textViewEmptyList.visibility = View.GONE
            }
            NoSheetsReason.NO_AT_ALL -> {
                _textViewEmptyList.visibility = View.VISIBLE
                _textViewEmptyList.text = _localizer.getString(R.string.dialog_google_sheet_no_google_sheets_at_all)
            }
            NoSheetsReason.NO_MATCHING -> {
                _textViewEmptyList.visibility = View.VISIBLE
                _textViewEmptyList.text = _localizer.getString(R.string.dialog_google_sheet_no_matching_google_sheets_found)
            }
        }
    }

    private fun updateItems(information: GoogleSheetsInformation) {
        // The list is rebuilt from scratch on each update, with one element per item built from
        // its name, modification time and id.
        _adapter.clear()
        for (googleSheetsInformation in information.items) {
            _adapter.add(
                TElement(
                    googleSheetsInformation.fileName,
                    googleSheetsInformation.lastModifiedTime,
                    googleSheetsInformation.fileId,
                ),
            )
        }
        _adapter.notifyDataSetChanged()

        updateEmptyListLabel(information.noGoogleSheetsReason)
    }

    private fun updateSearchString(searchString: String) {
        // The field is updated before setText, so if the listener echoes an already-trimmed value
        // it matches and nothing is sent back.
        _searchString = searchString
        _editTextSearch.setText(searchString)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In portrait the dialog uses a full-screen style without a title. In landscape it uses
        // the standard material dialog theme, which onStart then sizes.
        if (!ActivityHelper.isLandscape(context)) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogFragment)
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overriding back passes the decision to the view model instead of dismissing the dialog
        // directly.
        val dialog =
            object :
                Dialog(requireContext(), this.theme) {
                override fun onBackPressed() {
                    _viewModel.onBackButtonPressed()
                }
            }
        // The window feature is requested here, before any content is set, because requestFeature
        // must come before setContentView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This blocks the default dismissal by back press or outside touch, so the only way to
        // close is closeView.
        isCancelable = false

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView: View = inflater.inflate(R.layout.select_google_sheet_dialog, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the view model that the view is gone, matching the init and onCreate calls in
        // onViewCreated.
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (ActivityHelper.isLandscape(context)) {
            val widthPercent =
                DisplayHelper.getTypedValue(requireActivity(), R.dimen.fragmentPopupDialogSize).getFloat()
            // For example, a 1080 px screen with a fraction of 0.8 gives a width of 864 px, while
            // the height fills the screen.
            val width = (DisplayHelper.getScreenWidth(requireActivity()) * widthPercent).toInt()
            dialog?.window?.setLayout(width, LayoutParams.MATCH_PARENT)
        } else {
            dialog?.window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        // Called after the window is sized, on every start.
        _viewModel.onStart()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The setup steps run in a fixed order: the view model is initialised, then views,
        // listeners and initial visibility are set up, then observers are attached.
        _viewModel.init()

        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        // Called after the observers are attached, so anything it emits reaches the list.
        _viewModel.onCreate()
    }

    public companion object {
        public const val TAG: String = "SelectGoogleSheetDialog"

        public fun show(fragmentManager: FragmentManager) {
            val dlg = SelectGoogleSheetDialog()
            // The literal matches TAG, so findFragmentByTag(TAG) finds this dialog.
            dlg.show(fragmentManager, "SelectGoogleSheetDialog")
        }
    }
}
