/*
 * Analytics consent dialog that passes every button press and lifecycle hook on to
 * AnalyticsConsentViewModel. It closes itself when the view model's close signal reports an
 * action. The view model is taken lazily from the inherited provider on first use. Setup happens
 * in onViewCreated: views are bound, click listeners set, the close signal subscribed, and then
 * the view model's onCreate is called.
 */
package com.syladex.fc.presentation.dialogs.privacy

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseViewModelDialog
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogfragments.view_models.AnalyticsConsentViewModel

class AnalyticsConsentDialog(
    activity: AppCompatActivity,
    onClosed: Runnable
) : BaseViewModelDialog(activity, onClosed) {
    private val viewModel: AnalyticsConsentViewModel by lazy { createViewModel() }
    override val layoutId: Int = R.layout.dialog_analytics_consent
    private lateinit var _privacyPolicyButton: GeneralButton
    private lateinit var _noThanksButton: GeneralButton
    private lateinit var _allowButton: GeneralButton
    override val widthCoefficientId: Int = R.dimen.popupImageGalleryDialogSize

    private fun createViewModel(): AnalyticsConsentViewModel =
        _viewModelProvider.analyticsConsentViewModel

    init {
        // Back presses and taps outside cancel the dialog. That cancel is reported to the view
        // model through onCancelled and not handled here.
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

    private fun onDialogCancelRequested(di: DialogInterface) {
        viewModel.onCancelled()
    }

    /**
     * These lateinit fields must be assigned before assignListeners runs; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private fun assignControls(view: View) {
        _privacyPolicyButton = view.findViewById(R.id.button_privacy_policy)
        _noThanksButton = view.findViewById(R.id.button_no_thanks)
        _allowButton = view.findViewById(R.id.button_allow)
    }

    private fun assignListeners() {
        _privacyPolicyButton.setOnClickListener { view -> onPrivacyPolicyClick(view) }
        _noThanksButton.setOnClickListener { view -> onNoThanksClick(view) }
        _allowButton.setOnClickListener { view -> onAllowClick(view) }
    }

    private fun onPrivacyPolicyClick(view: View) {
        viewModel.onPrivacyPolicyPressed()
    }

    private fun onNoThanksClick(view: View) {
        viewModel.onNoThanksPressed()
    }

    private fun onAllowClick(view: View) {
        viewModel.onAllowPressed()
    }

    private fun attachObservers() {
        this.subscribe(viewModel.closeSignal) { action -> handleCloseSignal(action) }
    }

    private fun handleCloseSignal(action: ActionState.Data) {
        // Dismisses only when the action state reports that it acted; any other state leaves the
        // dialog open.
        action.runIfActed { dismissDialog() }
    }

    private fun dismissDialog() {
        this.dismiss()
    }

    override fun onViewCreated(view: View) {
        assignControls(view)
        assignListeners()
        attachObservers()
        // Listeners and the close-signal subscription are already in place when the view model's
        // onCreate runs.
        viewModel.onCreate()
    }
}
