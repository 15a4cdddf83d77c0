/*
 * Shows the linked Google Sheets account and lets the user disconnect it, with
 * GoogleSheetsAccountViewModel making every decision. Clicks on the OK and disconnect buttons go
 * to the view model. The dialog reacts to four view model streams: closeSignal dismisses it,
 * googleAccountInformation fills in the account row, disconnectInfoDialog asks for confirmation,
 * and toast shows a message. Lifecycle events are passed on to the view model, and its onCreate
 * runs only after the observers are attached.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.util2.getResourceValue
import app.util2.getScreenWidth
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseDialogFragment
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.presentation.controls.buttons.PrimaryButton
import com.syladex.fc.presentation.controls.buttons.SecondaryButton
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.GoogleSheetsAccountViewModel

/**
 * The public no-arg constructor lets the system recreate the dialog; callers use show(), under TAG.
 */
class GoogleSheetsAccountDialog : BaseDialogFragment() {

    /**
     * Holds a string resource id plus the length and severity passed to SyladexToast; by default
     * the length is 0 and the severity is SUCCESS.
     */
    data class ToastInfo(
        val id : Int,
        val length : Int = 0,
        val messagesType: SeverityType = SeverityType.SUCCESS
    )

    companion object {
        const val TAG = "GoogleSheetsAccountDialog"
        fun show(fragmentManager: FragmentManager) {
            GoogleSheetsAccountDialog().show(fragmentManager, TAG)
        }
    }

    /**
     * 0.80 is only a starting value, because onStart replaces it with a dimension resource before
     * any width is computed.
     */
    private var _widthCoeff: Float = 0.80f
    /**
     * The view model is read from the provider lazily, on first use, which is in onViewCreated.
     */
    private val _viewModel: GoogleSheetsAccountViewModel by lazy {
        _viewModelProvider.googleSheetsAccountViewModel
    }
    /**
     * These controls are set in assignControls; reading any of them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _textViewAccountName: TextView
    private lateinit var _textViewDisconnectAccount: SecondaryButton
    private lateinit var _textViewIntroText: TextView
    private lateinit var _okButton: PrimaryButton

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_google_sheets_account_settings, container, false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so closing it is driven by the view model's closeSignal.
        dialog?.setCancelable(false)
        // A transparent window background lets the inflated layout supply its own backdrop.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Dialog width is a fraction of the screen width taken from resources
        _widthCoeff = requireActivity().getResourceValue(
            R.dimen.popupImageGalleryDialogSize
        ).getFloat()
        // For example, a screen width of 1080 px with a coefficient of 0.8 gives a dialog 864 px
        // wide and as tall as its content.
        val width = (requireActivity().getScreenWidth() * _widthCoeff).toInt()

        dialog?.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)

        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()
        // This call comes last so that all subscriptions already exist when the view model starts
        // emitting.
        _viewModel.onCreate()
    }

    private fun adjustControls() {
        _textViewIntroText.setText(_localizer.getText(R.string.menu_item_google_sheet_access))
        // The name starts blank and the disconnect button hidden until updateAccountInformation
        // receives non-empty account information.
        _textViewAccountName.text = ""
        _textViewDisconnectAccount.visibility = View.GONE
    }

    private fun assignControls(view: View) {
        _textViewAccountName = view.findViewById(R.id.textview_account_name)
        _textViewIntroText = view.findViewById(R.id.textview_text_info)
        _textViewDisconnectAccount = view.findViewById(R.id.textview_disconnect_account)
        _okButton = view.findViewById(R.id.btPositive)
    }

    private fun assignListeners(){
        _okButton.setOnClickListener {
            _viewModel.onOkButtonPressed()
        }
        _textViewDisconnectAccount.setOnClickListener {
            _viewModel.onDisconnectButtonPressed()
        }
    }

    private fun attachObservers() {

        subscribe(_viewModel.closeSignal) {
            dismiss()
        }

        subscribe(_viewModel.googleAccountInformation) {
            it.runIfActed { info ->
                updateAccountInformation(info)
            }
        }

        subscribe(_viewModel.disconnectInfoDialog) {
            it.runIfVisible {
                showDisconnectAccountQuestionDialog()
            }
        }

        subscribe(_viewModel.toast) {
            it.runIfVisible { type -> showToast(type) }
        }


    }

    /**
     * Only the positive button triggers onDisconnectApprove; no handler is set for the negative
     * button here.
     */
    private fun showDisconnectAccountQuestionDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_google_sheets_account_disconnected))
            .negativeButton()
            .onPositive {
                _viewModel.onDisconnectApprove()
            }
            .show()
    }

    private fun showToast(toastType: GoogleSheetsAccountViewModel.ToastType) {
        // The when must cover every ToastType to produce a ToastInfo, so adding an enum constant
        // needs a new branch; DISCONNECT_ACCOUNT uses the default length 0 and SUCCESS severity.
        when (toastType){
            GoogleSheetsAccountViewModel.ToastType.DISCONNECT_ACCOUNT -> ToastInfo(id = R.string.toast_message_synchronization_account_disconnect)
        }.run {
            SyladexToast.makeText(
                requireActivity(),
                _localizer.getString(this.id),
                this.length,
                this.messagesType
            ).show()
        }
    }

    private fun updateAccountInformation(userInformation: UserInformation) {
        // Empty information changes nothing, so a previously shown email and disconnect button
        // stay visible; a null email is shown as an empty string.
        if (userInformation.isNotEmpty()) {
            _textViewDisconnectAccount.visibility = View.VISIBLE
            _textViewAccountName.visibility = View.VISIBLE
            _textViewAccountName.text =  userInformation.email ?: ""
        }
    }
}
