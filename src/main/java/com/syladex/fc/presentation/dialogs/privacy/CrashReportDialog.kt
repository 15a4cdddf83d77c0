/*
 * Crash-report prompt that shows a support id inside a message, with a "don't ask again" checkbox
 * and Not now / Send buttons, all backed by CrashReportViewModel. User input goes to the view
 * model. The view model's supportId, dontAskAgain and closeSignal streams come back to update the
 * text, set the checkbox and dismiss the dialog. A back press or a tap outside reports
 * onCancelled, and the start and destroy hooks are forwarded. Views must be bound in onViewCreated
 * before listeners and subscriptions are added.
 */
package com.syladex.fc.presentation.dialogs.privacy

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseViewModelDialog
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.dialogfragments.view_models.CrashReportViewModel

class CrashReportDialog(
    activity: AppCompatActivity,
    onClosed: Runnable
) : BaseViewModelDialog(activity, onClosed) {
    /**
     * Created on first access from the inherited _viewModelProvider, so the hooks, listeners and
     * subscriptions of this dialog all use the one instance.
     */
    private val viewModel: CrashReportViewModel by lazy { createViewModel() }
    override val layoutId: Int = R.layout.dialog_crash_report
    private lateinit var _messageTextView: TextView
    private lateinit var _dontAskAgainCheckbox: RoundedCheckbox
    private lateinit var _notNowButton: GeneralButton
    private lateinit var _sendButton: GeneralButton
    override val widthCoefficientId: Int = R.dimen.popupImageGalleryDialogSize

    private fun createViewModel(): CrashReportViewModel =
        _viewModelProvider.crashReportViewModel

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setOnCancelListener { di -> onDialogCancelRequested(di) }
    }

    override fun onDialogDestroyed() {
        viewModel.onDestroy()
    }

    override fun onDialogStarted() {
        viewModel.onStart()
    }

    /**
     * Reached through the cancel listener set in init, which covers back presses and taps outside.
     */
    private fun onDialogCancelRequested(di: DialogInterface) {
        viewModel.onCancelled()
    }

    private fun assignControls(view: View) {
        _messageTextView = view.findViewById(R.id.textview_message)
        _dontAskAgainCheckbox = view.findViewById(R.id.checkbox_dont_ask_again)
        _notNowButton = view.findViewById(R.id.button_not_now)
        _sendButton = view.findViewById(R.id.button_send)
    }

    private fun assignListeners() {
        // Each checkbox change goes to the view model, and its dontAskAgain stream sends the value
        // back to updateDontAskAgain.
        _dontAskAgainCheckbox.setOnCheckedChangeListener { compoundButton, checked -> onDontAskAgainToggled(compoundButton, checked) }
        _notNowButton.setOnClickListener { view -> onNotNowClick(view) }
        _sendButton.setOnClickListener { view -> onSendClick(view) }
    }

    private fun onDontAskAgainToggled(compoundButton: RoundedCheckbox, checked : Boolean) {
        viewModel.onDontAskAgainChanged(checked)
    }

    private fun onNotNowClick(view: View) {
        viewModel.onNotNowPressed()
    }

    private fun onSendClick(view: View) {
        viewModel.onSendPressed()
    }

    private fun attachObservers() {
        this.subscribe(viewModel.supportId) { supportId -> applySupportId(supportId)  }
        this.subscribe(viewModel.dontAskAgain) { dontAskAgain -> applyDontAskAgain(dontAskAgain)  }
        this.subscribe(viewModel.closeSignal) { action -> handleCloseSignal(action) }
    }

    private fun applySupportId(supportId: String) {
        updateSupportId(supportId)
    }

    private fun applyDontAskAgain(dontAskAgain: Boolean) {
        updateDontAskAgain(dontAskAgain)
    }

    private fun handleCloseSignal(action: ActionState.Data) {
        action.runIfActed { dismissDialog() }
    }

    private fun dismissDialog() {
        this.dismiss()
    }

    /**
     * Writes only when the value differs. A value echoed back from the view model therefore does
     * not set the checkbox again and fire its change listener a second time with the same value.
     */
    private fun updateDontAskAgain(dontAskAgain: Boolean) {

        if (_dontAskAgainCheckbox.isChecked != dontAskAgain) {
            _dontAskAgainCheckbox.isChecked = dontAskAgain
        }
    }

    private fun updateSupportId(supportId: String) {
        // The support id fills the placeholder in dialog_crash_report_text. Each new id replaces
        // the whole message.
        _messageTextView.setText(_messageTextView.context.getString(R.string.dialog_crash_report_text, supportId))
    }

    override fun onViewCreated(view: View) {
        assignControls(view)
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }

    /**
     * Static entry point that runs the private toggle handler on the given dialog, which passes
     * the checked value straight to that dialog's view model.
     */
    companion object {
        @JvmStatic
        fun onDontAskAgainToggled(dialog: CrashReportDialog, compoundButton: RoundedCheckbox, checked: Boolean) =
            dialog.onDontAskAgainToggled(compoundButton, checked)
    }
}
