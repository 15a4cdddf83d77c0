/*
 * Shows a non-cancelable notice that a DeepL API key is needed and forwards its buttons to
 * NeedEnterDeepLApiKeyViewModel. onViewCreated wires things up in a fixed order: it finds the
 * views, sets listeners and subscribes to the view model's close state, and only then calls
 * viewModel.onCreate. When a close event says so, the key entry dialog is shown on the parent
 * fragment manager before this dialog dismisses itself. onStart sizes the window width from the
 * screen width and an orientation-specific ratio.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.util2.getResourceValue
import app.util2.getScreenWidth
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper

class NeedEnterDeepLApiKeyDialog : BaseDialogFragment() {
    /**
     * Fetched from _viewModelProvider on first use, which is the first listener, observer or
     * lifecycle call that touches it.
     */
    private val viewModel : NeedEnterDeepLApiKeyViewModel by lazy { _viewModelProvider.needEnterDeepLApiKeyViewModel }

    private lateinit var _buttonEnterCode: GeneralButton
    private lateinit var _buttonCancel: GeneralButton
    private lateinit var _buttonOpenFAQ: GeneralButton
    private lateinit var _imageViewClose : ImageView

    private fun adjustControls() {
    }

    private fun assignControls(view: View) {
        // Each id must exist in dialog_deepl_api_key_information with the matching view type,
        // otherwise the cast throws.
        _buttonEnterCode = view.findViewById<View>(R.id.button_enter_key) as GeneralButton
        _buttonCancel = view.findViewById<View>(R.id.button_cancel) as GeneralButton
        _buttonOpenFAQ = view.findViewById<View>(R.id.button_visit_faq) as GeneralButton
        _imageViewClose = view.findViewById<ImageView>(R.id.imageview_close)
    }

    private fun assignListeners() {
        _buttonEnterCode.setOnClickListener { viewModel.onEnterDeepLApiKeyPressed() }
        _buttonOpenFAQ.setOnClickListener { viewModel.onFAQPressed() }
        // Cancel and the close icon both go through onClosePressed.
        _buttonCancel.setOnClickListener { viewModel.onClosePressed() }
        _imageViewClose.setOnClickListener { viewModel.onClosePressed() }
    }

    private fun attachObservers() {
        subscribe(viewModel.close) {
            it.runIfActed { info -> close(info) }
        }
    }

    private fun close(closeInformation: NeedEnterDeepLApiKeyViewModel.CloseInformation) {
        if (closeInformation.showEnteringKeyDialog)
            // Uses parentFragmentManager, which stays in place after this dialog is dismissed.
            showDialogForEnteringDeepLApiKey()
        dismiss()
    }

    private fun showDialogForEnteringDeepLApiKey() {
        EnterDeepLApiKeyDialog.newInstance().show(parentFragmentManager, "EnterDeepLApiKeyDialog")
    }

    // Lifecycle events
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme of 0 makes DialogFragment pick the default theme for STYLE_NORMAL.
        setStyle(DialogFragment.STYLE_NORMAL, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        // The title feature must be requested before the dialog's content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent background lets the inflated layout define the visible shape.
        dialog.window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        // Back presses and outside touches do not dismiss the dialog; only the buttons and close
        // icon do.
        this.isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_deepl_api_key_information, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View model cleanup is tied to the view, matching viewModel.onCreate in onViewCreated.
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Width equals screen width times a float ratio from a dimension resource. For example, a
        // 1000 px screen with a ratio of 0.8 gives 800 px, and the height wraps the content.
        if (ActivityHelper.isLandscape(context))
        // In landscape orientation we change width of dialog window
            dialog?.window?.setLayout((this.requireActivity().getScreenWidth() * requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
        else
        // Otherwise the width of dialog window uses another ratio
            dialog?.window?.setLayout((this.requireActivity().getScreenWidth() * requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        viewModel.onCreate()
    }

    companion object {
        /**
         * The fragment tag used by show().
         */
        const val TAG = "NeedEnterDeepLApiKeyDialog"
        fun show(fragmentManager: FragmentManager) {
            NeedEnterDeepLApiKeyDialog().show(fragmentManager, TAG)
        }
    }
}
