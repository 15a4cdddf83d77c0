/*
 * Shows a dialog with the synchronization account's name, an estimate of its used storage space
 * and a button to disconnect it. The dialog only renders state and forwards user input: button
 * presses and the lifecycle callbacks onCreate, onStart, onStop and onDestroy go to
 * SynchronizationAccountViewModel, whose observed streams decide what is shown. In onViewCreated
 * the views are bound, put into a loading state, given listeners and subscribed to the view model,
 * in that order, before the view model is told the view exists. A disconnect request passes
 * through a warning popup before the view model gets approval.
 */
package com.syladex.fc.app_settings.dialogs.views

import U2.Localizer
import U2.Utils
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.Formatter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.syladex.fc.R
import com.syladex.fc.app_settings.dialogs.viewmodels.SynchronizationAccountViewModel
import com.syladex.fc.controls.views.PrimaryButton
import com.syladex.fc.controls.views.SecondaryButton
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.mvp.base.BaseDialogFragment
import com.syladex.fc.presentation.enums.SeverityType

/**
 * Instances are created through show(), which tags them with TAG.
 */
class SynchronizationAccountDialog : BaseDialogFragment(){
    /**
     * Resolved lazily from _viewModelProvider on first use, which happens when attachObservers
     * subscribes during onViewCreated.
     */
    private val viewModel: SynchronizationAccountViewModel by lazy {
        _viewModelProvider.synchronizationAccountViewModel
    }
    /**
     * Fraction of screen width used for the dialog; onStart overwrites this default from a
     * dimension resource before using it.
     */
    private var _widthCoeff = 0.8f

    /**
     * Only the string resource id is passed by showToast, so every toast it builds uses the short
     * length and SUCCESS severity defaults.
     */
    data class ToastInfo(val id: Int, val length: Int = Toast.LENGTH_SHORT, val messagesType: SeverityType = SeverityType.SUCCESS )

    /**
     * These lateinit views are set in assignControls; reading any of them before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _textViewAccountName: TextView
    private lateinit var _textViewIntroText: TextView
    private lateinit var _textViewUsedSpace: TextView
    private lateinit var _progressBarLoading: ProgressBar
    private lateinit var _textViewDisconnectAccount: SecondaryButton
    private lateinit var _textViewClearUserSpace: SecondaryButton
    private lateinit var _okButton: PrimaryButton

    /**
     * Sets the loading state: the spinner shows, while the used-space text, disconnect and clear
     * buttons stay hidden until the view model reports data.
     */
    private fun adjustControls() {
        _textViewIntroText.text = _localizer.getStringFromHtml(R.string.dialog_synchronization_account_text)
        _textViewAccountName.text = Utils.getAccountName()
        _textViewDisconnectAccount.visibility = View.GONE
        _progressBarLoading.visibility = View.VISIBLE
        _textViewUsedSpace.visibility = View.GONE
        _textViewClearUserSpace.visibility = View.GONE
    }

    private fun assignControls(view: View) {
        _textViewAccountName = view.findViewById(R.id.textview_account_name)
        _textViewIntroText = view.findViewById(R.id.textview_text_info)
        _textViewUsedSpace = view.findViewById(R.id.textview_used_space)
        _progressBarLoading = view.findViewById(R.id.progress_bar_loading)
        _textViewDisconnectAccount = view.findViewById(R.id.textview_disconnect_account)
        _textViewClearUserSpace = view.findViewById(R.id.textview_clear_used_space)
        _okButton = view.findViewById(R.id.btPositive)
    }

    private fun assignListeners() {
        // The press is only forwarded; closing happens when the view model emits closeSignal.
        _okButton.setOnClickListener{
            viewModel.onOkButtonPressed()
        }
        _textViewDisconnectAccount.setOnClickListener {
            viewModel.onDisconnectButtonPressed()
        }
    }

    private fun attachObservers() {
        // This is the only place the dialog dismisses itself, since onCreateView makes it
        // non-cancelable.
        subscribe(viewModel.closeSignal){
            dismiss()
        }

        subscribe(viewModel.googleAccountInformation){
            it.runIfActed {
                updateAccountInformation(it)
            }
        }

        subscribe(viewModel.duringGettingUsedSpaceErrorToast){
            it.runIfVisible {
                errorDuringGettingUsedSpace()
            }
        }

        subscribe(viewModel.usedSpace){
            it.runIfActed {
                updateUsedSpace(it)
            }
        }

        subscribe(viewModel.disconnectInfoDialog){
            it.runIfVisible {
                showDisconnectAccountQuestionDialog()
            }
        }

        subscribe(viewModel.toast){ liveDataToastTypeEvent ->
            liveDataToastTypeEvent.runIfVisible {
                showToast(it)
            }
        }
    }

    /**
     * Swaps the spinner for an error message in the used-space view, keeping that view's current
     * typeface and size.
     */
    private fun errorDuringGettingUsedSpace() {
        _progressBarLoading.visibility = View.GONE
        _textViewUsedSpace.visibility = View.VISIBLE
        _textViewUsedSpace.text = Localizer.get().getString(R.string.dialog_synchronization_account_error_getting_used_space)
    }

    private fun showDisconnectAccountQuestionDialog() {
        val sequence = Localizer.get().getStringFromHtml(R.string.dialog_synchronization_disconnect_account)
        // Only an OK result approves the disconnect; any other result leaves the account connected
        // and the dialog open.
        SyladexPopupDialog
            .Builder(requireActivity())
            .content(sequence)
            .severity(SeverityType.WARNING)
            .restrictWidth(Utils.getDimenValue(requireActivity(), R.dimen.popupLikeUsDialogSize).float)
            .negativeButton()
            .onPositive {
                if (it.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                    viewModel.onDisconnectApprove()
                }
            }
            .show()
    }

    private fun showToast(toastType: SynchronizationAccountViewModel.ToastType) {
        // The when is exhaustive over ToastType, so a new enum value will not compile until it
        // gets a branch here.
        val toastInfo = when(toastType) {
            SynchronizationAccountViewModel.ToastType.DISCONNECT_ACCOUNT -> { ToastInfo(R.string.toast_message_synchronization_account_disconnect) }
            SynchronizationAccountViewModel.ToastType.CLEAR_DATA -> { ToastInfo(R.string.toast_message_synchronization_account_user_data_clear) }
            SynchronizationAccountViewModel.ToastType.ERROR_USER_CLEAR_DATA -> { ToastInfo(R.string.toast_message_synchronization_account_error_user_data_clear) }
        }
        SyladexToast.makeText(requireActivity(), Localizer.get().getString(toastInfo.id), toastInfo.length, toastInfo.messagesType).show()
    }

    /**
     * An empty UserInformation changes nothing, so the disconnect button stays hidden and the name
     * from adjustControls remains; a null email shows as empty text.
     */
    private fun updateAccountInformation(it: UserInformation) {
        if (it.isNotEmpty()) {
            _textViewDisconnectAccount.visibility = View.VISIBLE
            _textViewAccountName.visibility = View.VISIBLE
            _textViewAccountName.text = it.email ?: ""
        }
    }

    private fun updateUsedSpace(it: Long) {
        // A negative size counts as still loading and brings the spinner back; for 1536 bytes the
        // text reads roughly "~1.5 kB", with the exact form depending on locale.
        if (it >= 0) {
            val spaceText = Formatter.formatShortFileSize(requireActivity(), it)
            _progressBarLoading.visibility = View.GONE
            _textViewUsedSpace.visibility = View.VISIBLE
            // The clear-space button stays hidden even after a successful size result.
            _textViewClearUserSpace.visibility = View.GONE
            _textViewUsedSpace.setTypeface(_textViewUsedSpace.typeface, Typeface.BOLD)
            // getDimensionPixelSize already yields pixels, so COMPLEX_UNIT_PX keeps the size from
            // being scaled a second time.
            _textViewUsedSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.textSizeForSuperItem).toFloat())
            _textViewUsedSpace.text = "~%s".format(spaceText)
        } else {
            _progressBarLoading.visibility = View.VISIBLE
            _textViewUsedSpace.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        containerView: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.dialog_synchronization_account_settings,
            containerView,
            false
        )
        // These window settings apply to the dialog itself, so they are made here, before the
        // dialog is displayed.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches cannot close the dialog, leaving closeSignal as the way
        // out.
        dialog?.setCancelable(false)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the view model the views are gone, so it can release work tied to this view.
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        _widthCoeff = Utils.getDimenValue(requireActivity(), R.dimen.popupImageGalleryDialogSize).float
        // Recomputed on every start; for example a 1080 px wide screen with a coefficient of 0.8
        // gives 864 px, while the height wraps content.
        val width = (Utils.getScreenWidth(requireActivity()) * _widthCoeff).toInt()
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(width, height)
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
        // Called after observers are subscribed, so anything the view model publishes in response
        // already has listeners.
        viewModel.onCreate()
    }

    companion object {
        const val TAG = "SynchronizationAccountDialog"
        fun show(fragmentManager: FragmentManager) {
            // Display Dialog

            val dialog = SynchronizationAccountDialog()
            // The TAG lets the FragmentManager look this dialog up later.
            dialog.show(fragmentManager, TAG)
        }
    }
}
