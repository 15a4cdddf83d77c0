/*
 * Shows the Google account linked for Google Sheets access in a dialog and lets the user
 * disconnect it. onViewCreated binds the views, fills the default text, forwards button clicks to
 * the view model and subscribes to its streams before calling viewModel.onCreate. After that the
 * view model drives the dialog. Account data reveals the email and the disconnect button, and a
 * disconnect request opens a confirmation popup. Toast signals show messages, and closeSignal
 * dismisses the dialog. onStart, onStop and onDestroyView are forwarded to the matching view model
 * calls.
 */
package com.syladex.fc.app_settings.dialogs.views

import U2.b_2 as AppUtils
import U2.g_2 as Localizer
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.syladex.fc.R
import com.syladex.fc.app_settings.dialogs.viewmodels.GoogleSheetsAccountViewModel
import com.syladex.fc.controls.views.PrimaryButton
import com.syladex.fc.controls.views.SecondaryButton
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.enums.SeverityType

/**
 * The public no-arg constructor lets the system recreate the dialog; callers use show(), which
 * always registers the dialog under TAG.
 */
class GoogleSheetsAccountDialog constructor() : BaseDialogFragment() {
    /**
     * Lazy, so the provider is read only when the view model is first used, in attachObservers
     * during onViewCreated.
     */
    private val viewModel: GoogleSheetsAccountViewModel by lazy {
        _viewModelProvider.googleSheetsAccountViewModel
    }

    companion object {
        fun show(fragmentManager: FragmentManager): Unit {
            GoogleSheetsAccountDialog().show(fragmentManager, TAG)
        }

        const val TAG = "GoogleSheetsAccountDialog"
    }

    /**
     * Fraction of the value from AppUtils.T that becomes the window width. onStart replaces this
     * default with the dimension resource; for example 0.8 × 1000 gives a width of 800.
     */
    private var _widthCoeff = 0.8f

    private lateinit var _textViewIntroText: TextView
    private lateinit var _textViewAccountName: TextView
    private lateinit var _textViewDisconnectAccount: SecondaryButton
    private lateinit var _okButton: PrimaryButton

    /**
     * Defaults to a short toast with SUCCESS severity, so callers pass only the string resource.
     */
    data class ToastInfo(
        val id: Int,
        val length: Int = Toast.LENGTH_SHORT,
        val messagesType: SeverityType = SeverityType.SUCCESS,
    )

    /**
     * The disconnect button starts hidden and is shown only by updateAccountInformation when
     * non-empty account data arrives.
     */
    private fun adjustControls() {
        _textViewIntroText.text = _localizer.l(R.string.menu_item_google_sheet_access)
        _textViewAccountName.text = AppUtils.J()

        _textViewDisconnectAccount.visibility = View.GONE
    }

    private fun assignListeners() {
        _okButton.setOnClickListener {
            viewModel.onOkButtonPressed()
        }

        _textViewDisconnectAccount.setOnClickListener {
            viewModel.onDisconnectButtonPressed()
        }
    }

    /**
     * Must run before adjustControls and assignListeners, because those read the lateinit fields
     * and would throw if they were unset.
     */
    private fun assignControls(view: View) {
        _textViewAccountName = view.findViewById(R.id.textview_account_name)
        _textViewIntroText = view.findViewById(R.id.textview_text_info)
        _textViewDisconnectAccount = view.findViewById(R.id.textview_disconnect_account)
        _okButton = view.findViewById(R.id.btPositive)
    }


    private fun attachObservers() {
        subscribe(viewModel.closeSignal) {
            dismiss()
        }

        // Only the content passed through runIfActed reaches the views.
        subscribe(viewModel.googleAccountInformation) { data ->
            data.runIfActed { googleAccountInformation ->
                updateAccountInformation(googleAccountInformation)
            }
        }

        // The confirmation popup is opened from here rather than from the click handler, so the
        // view model decides whether to ask.
        subscribe(viewModel.disconnectInfoDialog) { observable ->
            observable.runIfVisible {
                showDisconnectAccountQuestionDialog()
            }
        }

        subscribe(viewModel.toast) { observable ->
            observable.runIfVisible {
                showToast(it)
            }
        }
    }

    /**
     * The disconnect is forwarded only when the popup reports OK; any other result leaves the
     * account connected.
     */
    private fun showDisconnectAccountQuestionDialog() {
        val activity = requireActivity()
        SyladexPopupDialog.Builder(activity)
            .content(_localizer.d(R.string.dialog_google_sheets_account_disconnected))
            .negativeButton()
            .onPositive(object : SyladexPopupDialog.OnDialogClickListener {
                override fun onClick(resultObject: SyladexPopupDialog.DialogResult) {
                    if (resultObject.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                        viewModel.onDisconnectApprove()
                    }
                }

            })
            .show()
    }

    /**
     * Maps each view model toast type to a message resource and severity. Only DISCONNECT_ACCOUNT
     * is handled, shown short with SUCCESS severity.
     */
    private fun showToast(toastType: GoogleSheetsAccountViewModel.ToastType) {
        when (toastType) {
            GoogleSheetsAccountViewModel.ToastType.DISCONNECT_ACCOUNT -> {
                ToastInfo(R.string.toast_message_synchronization_account_disconnect).let { info ->
                    SyladexToast.makeText(
                        requireActivity(),
                        Localizer.c().d(info.id),
                        info.length,
                        info.messagesType
                    ).show()
                }

            }
        }
    }

    /**
     * Empty account information leaves the views as they were. A null email is shown as an empty
     * string.
     */
    private fun updateAccountInformation(userInformation: UserInformation) {
        if (userInformation.isNotEmpty()) {
            _textViewDisconnectAccount.visibility = View.VISIBLE
            _textViewAccountName.visibility = View.VISIBLE

            _textViewAccountName.text = userInformation.email ?: ""
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_google_sheets_account_settings, container, false)

        dialog?.also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        // Back presses and outside taps do not close the dialog; in this class it closes only
        // through closeSignal.
        dialog?.setCancelable(false)

        dialog?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // The coefficient is read again on every onStart, so the width follows the current
        // resources, for example after a configuration change.
        _widthCoeff = AppUtils.R(requireActivity(), R.dimen.popupImageGalleryDialogSize).float
        val width = (AppUtils.T(requireActivity()) * _widthCoeff).toInt()

        dialog?.window?.setLayout(
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()

        viewModel.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        assignControls(view)
        adjustControls()
        assignListeners()
        attachObservers()

        // Called last, after all observers are attached and all listeners are set.
        viewModel.onCreate()
    }
}
