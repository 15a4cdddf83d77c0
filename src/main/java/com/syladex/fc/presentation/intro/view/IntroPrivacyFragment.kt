/*
 * Shows the analytics consent slide of the intro and forwards its privacy policy, no-thanks and
 * allow buttons to AnalyticsConsentViewModel. When the view model's closeSignal fires, the
 * fragment posts RESULT_ANSWERED to its parent fragment manager, which IntroNewActivity listens
 * for to finish the intro. The view model's onCreate and onDestroy follow this fragment's view
 * rather than the fragment itself, so they run again whenever the view is recreated.
 */
package com.syladex.fc.presentation.intro.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.presentation.controls.buttons.GeneralButton
import com.syladex.fc.presentation.dialogfragments.view_models.AnalyticsConsentViewModel

class IntroPrivacyFragment : BaseFragment() {
    private val _viewModel: AnalyticsConsentViewModel by lazy { _viewModelProvider.analyticsConsentViewModel }
    private lateinit var _privacyPolicyButton: GeneralButton
    private lateinit var _noThanksButton: GeneralButton
    private lateinit var _allowButton: GeneralButton

    private fun sendPrivacyAnswered() {
        // Carries no data; the key alone signals that the question was answered.
        parentFragmentManager.setFragmentResult(RESULT_ANSWERED, Bundle.EMPTY)
    }

    private fun onPrivacyPolicyClick(view: View) {
        _viewModel.onPrivacyPolicyPressed()
    }

    private fun onNoThanksClick(view: View) {
        _viewModel.onNoThanksPressed()
    }

    private fun onAllowClick(view: View) {
        _viewModel.onAllowPressed()
    }

    private fun handleCloseSignal(data: ActionState.Data) {
        // The result is posted only if runIfActed runs the block.
        data.runIfActed { sendPrivacyAnswered() }
    }

    private fun assignControls(view: View) {
        _privacyPolicyButton = view.findViewById(R.id.button_privacy_policy)
        _noThanksButton = view.findViewById(R.id.button_no_thanks)
        _allowButton = view.findViewById(R.id.button_allow)
    }

    private fun assignListeners() {
        _privacyPolicyButton.setOnClickListener(::onPrivacyPolicyClick)
        _noThanksButton.setOnClickListener(::onNoThanksClick)
        _allowButton.setOnClickListener(::onAllowClick)
    }

    private fun attachObservers() {
        subscribe(_viewModel.closeSignal, ::handleCloseSignal)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro_app_privacy_slide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls(view)
        assignListeners()
        attachObservers()

        // Called after the observer is attached, so the view model starts with closeSignal already
        // subscribed.
        _viewModel.onCreate()
    }

    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the onCreate call in onViewCreated.
        _viewModel.onDestroy()
    }

    companion object {
        /**
         * Must match the key that IntroNewActivity registers with setFragmentResultListener.
         */
        const val RESULT_ANSWERED = "intro_privacy_answered"
        @JvmStatic
        fun newInstance() = IntroPrivacyFragment()
    }
}
