/*
 * Shows a non-cancelable, untitled dialog whose Continue button stays disabled until an agreement
 * checkbox is ticked, and whose agreement text is filled with privacy policy and terms links from
 * GoogleDriveIntroViewModel. The view model is set up in onViewCreated before the views are bound
 * and observed, is told onStart when the window is sized, and is torn down in onDestroyView.
 * Button presses go only to the view model, and the dialog closes itself only when the view
 * model's closeSignal fires.
 */
package com.syladex.fc.presentation.dialogfragments.views

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.dialogfragments.view_models.GoogleDriveIntroViewModel
import app.util2.*

class GoogleDriveIntroDialog : BaseDialogFragment() {

    // All view fields are bound in assignControls; reading one before onViewCreated throws
    // UninitializedPropertyAccessException.
    private lateinit var _agreementTextView: TextView
    private lateinit var _agreementCheckBoxTextView: TextView
    private lateinit var _continueButton: GeneralButton
    private lateinit var _cancelButton: GeneralButton
    private lateinit var _checkBox: RoundedCheckbox
    private lateinit var _scrollViewText: ScrollView
    private lateinit var _bottomLinearLayout: LinearLayout

    // Resolved on first access, which is the viewModel.init() call in onViewCreated.
    private val viewModel: GoogleDriveIntroViewModel by lazy {
        _viewModelProvider.googleDriveIntroViewModel
    }

    companion object {
        const val TAG = "GoogleDriveIntroDialog"
        fun show(fragmentManager: FragmentManager) {
            GoogleDriveIntroDialog().show(fragmentManager, TAG)
        }

        /** The agreement checkbox's listener: Continue is enabled only while it is checked. */
        @JvmStatic
        fun onAgreementCheckedChanged(dialog: GoogleDriveIntroDialog, checkbox: RoundedCheckbox, checked: Boolean) {
            // Needs the views already bound, since _continueButton is lateinit.
            dialog._continueButton.isEnabled = checked
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            // Color value 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            window?.let { it.setBackgroundDrawable(ColorDrawable(0)) }
        }
        // Back press and outside touches cannot dismiss it; in this class only close() dismisses.
        setCancelable(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_google_drive_accept, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with viewModel.init() in onViewCreated, so teardown follows the view's lifetime
        // rather than the fragment's.
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The width is a fraction of the screen: a resource value of 0.9 on a 1080 px wide screen
        // gives 972 px, with the height wrapping the content.
        val width =
            (requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float *
                    requireActivity().getScreenWidth()).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewModel.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before viewModel.onCreate() is called, and views are bound before
        // listeners or observers use them.
        viewModel.init()
        assignControls(view)
        assignListeners()
        adjustControls()
        attachObservers()
        viewModel.onCreate()
    }

    private fun adjustControls() {
        // Keep the scrolling text clear of the bottom panel
        _bottomLinearLayout.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val height = _bottomLinearLayout.height
            _scrollViewText.setPadding(
                _scrollViewText.paddingLeft,
                _scrollViewText.paddingTop,
                _scrollViewText.paddingRight,
                height
            )
        }
        // Without LinkMovementMethod, the links set by updateAgreement would render but not
        // respond to taps.
        _agreementCheckBoxTextView.movementMethod = LinkMovementMethod.getInstance()
        _agreementCheckBoxTextView.linksClickable = true
        // This is the starting state, and it matches the rule that Continue is enabled only while
        // the box is checked.
        _continueButton.isEnabled = false
        _checkBox.isChecked = false
    }

    private fun assignControls(view: View) {
        _scrollViewText = view.findViewById(R.id.scrollview_text)
        _bottomLinearLayout = view.findViewById(R.id.linearlayout_bottom)
        _agreementTextView = view.findViewById(R.id.textview_message)
        _agreementCheckBoxTextView = view.findViewById(R.id.textview_agreement_link)

        _checkBox = view.findViewById(R.id.checkbox_accept_agreement)
        _continueButton = view.findViewById(R.id.button_continue)
        _cancelButton = view.findViewById(R.id.button_cancel)
    }

    private fun assignListeners() {
        _checkBox.setOnCheckedChangeListener { rcb, isChecked ->
            _continueButton.isEnabled = isChecked
        }
        _continueButton.setOnClickListener {
            viewModel.onContinuePressed()
        }
        _cancelButton.setOnClickListener {
            viewModel.onCancelPressed()
        }
    }

    private fun attachObservers() {
        subscribe(viewModel.agreementLink) {
            // Each agreement update rewrites the checkbox label with the latest links.
            it.runIfActed { data ->
                updateAgreement(data)
            }
        }

        subscribe(viewModel.closeSignal) {
            it.runIfActed {
                close()
            }
        }

    }

    private fun close() {
        this.dismiss()
    }

    private fun updateAgreement(info: GoogleDriveIntroViewModel.AgreementInfo) {
        // The privacy policy link fills the first placeholder of the resource string and the terms
        // link the second.
        _agreementCheckBoxTextView.text = _localizer.getStringFromHtml(
            R.string.dialog_synchronization_accept_agreement,
            info.privacyPolicyLink,
            info.termsOfUseLink
        )
    }

}
