/*
 * Shows the Google Drive intro dialog with its privacy policy and terms of use links, and reports
 * the user's choice. onStart sends both links from PolicyHelper together as one AgreementInfo
 * event. Continue and Cancel publish true or false on the shared googleDriveIntroResult before
 * firing closeSignal, so the result is out before the dialog is dismissed.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.infrastructure.helpers.policies.PolicyHelper
import com.syladex.fc.presentation.states.GeneralUiStates
import kotlinx.coroutines.CoroutineScope

class GoogleDriveIntroViewModel(
    generalUiStates: GeneralUiStates,
    policyHelper: PolicyHelper,
    parentCoroutineScope: CoroutineScope
) : ViewModel(
    parentCoroutineScope = parentCoroutineScope
) {
    private val _generalUiStates = generalUiStates
    private val _policyHelper = policyHelper

    data class AgreementInfo(
        val privacyPolicyLink: String,
        val termsOfUseLink: String
    )

    val agreementLink = ExtendedActionState<AgreementInfo>(scope)
    val closeSignal = ActionState(scope)

    override fun onInit() {
    }

    override fun onReset() {
    }

    fun onCreate() {
    }

    fun onDestroy() {
    }

    fun onStart() {
        updateAgreementLink()
    }

    fun onCancelPressed() {
        // Cancel reports false; the caller gets no Drive consent.
        _generalUiStates.googleDriveIntroResult.signal(false)
        closeSignal.act()
    }

    fun onContinuePressed() {
        _generalUiStates.googleDriveIntroResult.signal(true)
        closeSignal.act()
    }

    /**
     * Runs on every onStart, so each time the dialog is shown the links are read again from
     * PolicyHelper.
     */
    private fun updateAgreementLink() {
        agreementLink.act(
            AgreementInfo(
                privacyPolicyLink = _policyHelper.getPrivacyPolicyLink(),
                termsOfUseLink = _policyHelper.getTermsOfUseLink()
            )
        )
    }
}
