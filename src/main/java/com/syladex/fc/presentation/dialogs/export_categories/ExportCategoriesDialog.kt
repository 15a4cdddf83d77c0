/*
 * Shows an untitled dialog that the user cannot cancel by back press or outside tap, for exporting
 * categories: the user edits a file name and picks one of two save formats. The fragment only
 * renders and forwards. Clicks and text edits go to ExportCategoriesViewModel. The view model's
 * button visibility, file name and close signal come back through subscriptions that update the
 * views or dismiss the dialog. Setup in onViewCreated runs in a fixed order: find the views, wire
 * the listeners, subscribe, then let the view model load its starting state.
 */
package com.syladex.fc.presentation.dialogs.export_categories

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.presentation.controls.edits.CupertinoEditText
import com.syladex.fc.presentation.listeners.EditTextListener
import app.util2.getResourceValue
import app.util2.getScreenWidth

class ExportCategoriesDialog : BaseDialogFragment() {
    /**
     * The first access fetches the view model from the base fragment's provider, and later
     * accesses reuse it, so every handler here talks to the same object.
     */
    private val viewModel: ExportCategoriesViewModel by lazy { this.viewModelOf() }
    /**
     * These fields are set in assignControls; reading any of them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _imageViewClose: ImageView
    private lateinit var _textViewFileNameLabel: TextView
    private lateinit var _editTextFileName: CupertinoEditText
    private lateinit var _textViewSaveAsExcel: TextView
    private lateinit var _textViewSaveAsLxf: TextView

    companion object {
        const val TAG = "ExportCategoriesDialog"

        fun newInstance(): ExportCategoriesDialog = ExportCategoriesDialog()

        private fun ExportCategoriesDialog.viewModelOf(): ExportCategoriesViewModel {
            return this._viewModelProvider.exportCategoriesViewModel
        }

        /**
         * This is the only path here that dismisses, since isCancelable is false. It runs on
         * closeSignal, whether that comes from the close button, a successful save or an empty
         * category list.
         */
        private fun ExportCategoriesDialog.onDismissAction(data: ActionState.Data) {
            dismiss()
        }

        /**
         * GONE also removes the view's space from the layout, unlike INVISIBLE.
         */
        private fun ExportCategoriesDialog.onSaveAsExcelVisibleChanged(data: VisibleState.Data) {
            _textViewSaveAsExcel.visibility = when(data.visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

        private fun ExportCategoriesDialog.onSaveAsLxfVisibleChanged(data: VisibleState.Data) {
            _textViewSaveAsLxf.visibility = when(data.visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }

        private fun ExportCategoriesDialog.onCloseClick(view: View) {
            viewModel.onClosePressed()
        }

        private fun ExportCategoriesDialog.onSaveAsExcelClick(view: View) {
            viewModel.onSaveAsExcelPressed()
        }

        private fun ExportCategoriesDialog.onSaveAsLxfClick(view: View) {
            viewModel.onSaveAsLxfPressed()
        }

        /**
         * Writes the view model's name into the edit field; in the shown flow this happens when
         * onCreate picks a default name.
         */
        private fun ExportCategoriesDialog.onFileNameUpdated(data: String) {
            _editTextFileName.setText(data)
        }
    }

    private fun ExportCategoriesDialog.assignControls(view: View) {
        _imageViewClose = view.findViewById(R.id.imageview_close)
        _textViewFileNameLabel = view.findViewById(R.id.textview_filename_label)
        _editTextFileName = view.findViewById(R.id.edittext_filename)
        _textViewSaveAsExcel = view.findViewById(R.id.textview_save_in_excel)
        _textViewSaveAsLxf = view.findViewById(R.id.textview_save_in_syladex)
    }

    private fun ExportCategoriesDialog.assignListeners() {
        _imageViewClose.setOnClickListener { onCloseClick(it) }
        // Every text change is forwarded, so the view model holds the latest typed name when a
        // save button is pressed.
        _editTextFileName.setListener(object : EditTextListener{
            override fun duringTextChange(text: CharSequence?) {
                viewModel.onFileNameChanged(text.toString())
            }
        })
        _textViewSaveAsExcel.setOnClickListener { onSaveAsExcelClick(it) }
        _textViewSaveAsLxf.setOnClickListener { onSaveAsLxfClick(it) }
    }

    private fun ExportCategoriesDialog.attachObservable() {
        subscribe(viewModel.saveAsExcelButton) { onSaveAsExcelVisibleChanged(it) }
        subscribe(viewModel.saveAsLxfButton) { onSaveAsLxfVisibleChanged(it) }
        subscribe(viewModel.fileName) { onFileNameUpdated(it) }
        subscribe(viewModel.closeSignal) { onDismissAction(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is set, which has not yet happened at
        // this point.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Color 0 is fully transparent, so only the inflated layout draws a background and no
        // default frame shows.
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        // The dialog closes only when the view model asks for it.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.export_words_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The dimension is used as a fraction of the screen width. For example, 0.9 on a
        // 1080-pixel-wide screen gives 972 pixels, and the height wraps the content.
        val dialogSize = requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float
        val dialogWidth = (requireActivity().getScreenWidth() * dialogSize).toInt()

        dialog?.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Controls must exist before listeners and subscriptions touch them.
        assignControls(view)
        assignListeners()
        attachObservable()
        // This is called last, so the subscriptions already exist when it shows the buttons, sets
        // the default name or closes on an empty list.
        viewModel.onCreate()
    }
}
