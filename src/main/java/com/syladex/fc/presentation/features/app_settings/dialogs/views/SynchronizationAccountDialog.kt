/*
 * Shows the synchronized account's email and the space it uses, and lets the user disconnect it,
 * with a view model deciding what to display. onViewCreated binds the views, puts them into a
 * loading state, wires the clicks, subscribes to the view model's streams and only then calls its
 * onCreate. Each stream either updates views, opens a confirmation popup, shows a toast or
 * dismisses the dialog. The lifecycle callbacks forward onStart, onStop and onDestroyView to the
 * view model. The views are lateinit, so they must be assigned before any observer or listener
 * runs.
 */
package com.syladex.fc.presentation.features.app_settings.dialogs.views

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
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.SynchronizationAccountViewModel
import com.syladex.fc.presentation.features.app_settings.dialogs.viewmodels.SynchronizationAccountViewModel.ToastType

/**
 * Instances come from show(), which always registers the dialog under TAG; the public no-arg
 * constructor lets the system recreate it.
 */
class SynchronizationAccountDialog : BaseDialogFragment() {

    /**
     * Lazy, so the provider is read on first use, and every lifecycle call on this fragment
     * instance reaches the same view model.
     */
    private val viewModel: SynchronizationAccountViewModel by lazy { _viewModelProvider.synchronizationAccountViewModel }

    private lateinit var _textViewAccountName: TextView
    private lateinit var _textViewDisconnectAccount: SecondaryButton
    private lateinit var _textViewIntroText: TextView
    private lateinit var _textViewUsedSpace: TextView
    private lateinit var _progressBarLoading: ProgressBar
    private lateinit var _okButton: PrimaryButton
    private lateinit var _textViewClearUserSpace: SecondaryButton
    /**
     * Starts at 0.8 but is replaced from a dimension resource in onStart before it is used.
     */
    private var _widthCoeff: Float = 0.8F

    /**
     * Puts the dialog into its waiting state: blank name, spinner shown, and the disconnect,
     * used-space and clear controls hidden until the view model reports.
     */
    private fun adjustControls() {
        _textViewIntroText.text =
            _localizer.getStringFromHtml(
                R.string.dialog_synchronization_account_text)
        _textViewAccountName.text = ""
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
        _okButton.setOnClickListener { viewModel.onOkButtonPressed() }
        _textViewDisconnectAccount.setOnClickListener { viewModel.onDisconnectButtonPressed() }
    }

    /**
     * closeSignal dismisses the dialog directly. The other streams wrap their payload and act only
     * through runIfActed or runIfVisible.
     */
    private fun attachObservers() {
        subscribe(viewModel.closeSignal) {
            dismiss()
        }
        subscribe(viewModel.googleAccountInformation) { actable ->
            actable.runIfActed(::updateAccountInformation)
        }
        subscribe(viewModel.duringGettingUsedSpaceErrorToast) { visible ->
            visible.runIfVisible { errorDuringGettingUsedSpace() }
        }
        subscribe(viewModel.usedSpace) { actable ->
            actable.runIfActed(::updateUsedSpace)
        }
        subscribe(viewModel.disconnectInfoDialog) { visible ->
            visible.runIfVisible { showDisconnectAccountQuestionDialog() }
        }
        subscribe(viewModel.toast) { visible ->
            visible.runIfVisible { toastType -> showToast(toastType) }
        }
    }

    /**
     * Failure path for the space lookup: the spinner is removed and the used-space slot shows the
     * error text instead.
     */
    private fun errorDuringGettingUsedSpace() {
        _progressBarLoading.visibility = View.GONE
        _textViewUsedSpace.visibility = View.VISIBLE
        _textViewUsedSpace.text =
            _localizer.getString(R.string.dialog_synchronization_account_error_getting_used_space)
    }

    /**
     * Asks the user to confirm the disconnect. Only the positive button reports back, through
     * onDisconnectApprove. The negative button has no handler here.
     */
    private fun showDisconnectAccountQuestionDialog() {
        SyladexPopupDialog.Builder(requireActivity())
            .content(
                _localizer.getStringFromHtml(
                    R.string.dialog_synchronization_disconnect_account)
            )
            .severity(SeverityType.WARNING)
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupLikeUsDialogSize).float)
            .negativeButton()
            .onPositive { viewModel.onDisconnectApprove() }
            .show()
    }

    /**
     * Each branch passes only a string id, so the defaults in ToastInfo set the length to short
     * and the severity to SUCCESS.
     */
    private fun showToast(toastType: ToastType) {
        // The when is used as an expression over ToastType, so adding a constant to that enum will
        // not compile until a branch is added here.
        val (id, length, messagesType) = when (toastType) {
            ToastType.DISCONNECT_ACCOUNT ->
                ToastInfo(R.string.toast_message_synchronization_account_disconnect)
            ToastType.CLEAR_DATA ->
                ToastInfo(R.string.toast_message_synchronization_account_user_data_clear)
            ToastType.ERROR_USER_CLEAR_DATA ->
                ToastInfo(R.string.toast_message_synchronization_account_error_user_data_clear)
        }
        SyladexToast.makeText(
            requireActivity(),
            _localizer.getString(id),
            length,
            messagesType
        ).show()
    }

    /**
     * Empty information changes nothing and leaves the blank, hidden state from adjustControls. A
     * null email is shown as blank text.
     */
    private fun updateAccountInformation(userInformation: UserInformation) {
        if (userInformation.isNotEmpty()) {
            _textViewDisconnectAccount.visibility = View.VISIBLE
            _textViewAccountName.visibility = View.VISIBLE
            _textViewAccountName.text = userInformation.email ?: ""
            return
        }
    }

    private fun updateUsedSpace(usedSpace: Long) {
        // A negative value means the size is not known yet and keeps the spinner showing. For
        // example, 1536 bytes is formatted to about "1.5 kB" and displayed as "~1.5 kB".
        if (usedSpace >= 0) {
            val spaceStr = Formatter.formatShortFileSize(requireActivity(), usedSpace)
            _progressBarLoading.visibility = View.GONE
            _textViewUsedSpace.visibility = View.VISIBLE
            _textViewClearUserSpace.visibility = View.GONE

            _textViewUsedSpace.setTypeface(_textViewUsedSpace.typeface, Typeface.BOLD)
            // The dimension is already converted to pixels, so COMPLEX_UNIT_PX stops it from being
            // scaled a second time.
            _textViewUsedSpace.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.textSizeForSuperItem).toFloat()
            )
            _textViewUsedSpace.text = "~$spaceStr"
        } else {
            _progressBarLoading.visibility = View.VISIBLE
            _textViewUsedSpace.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_synchronization_account_settings,
            container, false
        )
        // Removes the title bar, stops back presses and outside touches from dismissing the
        // dialog, and clears the window background so only the inflated layout is drawn.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is told once the view is gone, and the observers bound to it are no
        // longer wanted.
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The width is a fraction of the screen. For example, a 1080 px screen with a coefficient
        // of 0.8 gives 864 px, while the height wraps the content.
        _widthCoeff =
            (requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)

        val width = (requireActivity().getScreenWidth() * _widthCoeff).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Called after the window is sized, so the view model starts once the dialog is laid out.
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
        // Called last, so the controls and observers are ready before the view model starts
        // emitting.
        viewModel.onCreate()
    }

    companion object {
        const val TAG = "SynchronizationAccountDialog"
        fun show(fragmentManager: FragmentManager) {
            SynchronizationAccountDialog().show(fragmentManager, TAG)
        }
    }

    /**
     * Describes one toast: the string resource id plus optional length and severity, which default
     * to a short SUCCESS toast.
     */
    data class ToastInfo(
        val id: Int,
        val length: Int = Toast.LENGTH_SHORT,
        val messagesType: SeverityType = SeverityType.SUCCESS
    )
}
