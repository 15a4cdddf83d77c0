/*
 * Backs an intro dialog shown before Google Drive use. On start it publishes privacy-policy and
 * terms-of-use links for the GUI language. Either button reports a boolean through
 * generalUiStates.googleDriveIntroResult and then fires closeSignal, so the answer is sent before
 * the close.
 */
package com.syladex.fc.dialogfragments.view_models

import W4.ParentScope

import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.presentation.states.GeneralUiStates
import com.syladex.fc.privacypolicy.PolicyHelper

import z2.Language

class GoogleDriveIntroViewModel(
    private val generalUiStates: GeneralUiStates,
    private val policyHelper: PolicyHelper,
    parentCoroutineScope: ParentScope
) : ViewModel(parentCoroutineScope) {

    val agreementLink: ExtendedActionState<AgreementInfo> = ExtendedActionState(this._scope)
    val closeSignal: ActionState = ActionState(this._scope)

    fun onCreate() {}

    fun onDestroy() {}

    fun onStart() {
        updateAgreementLink()
    }

    fun onContinuePressed() {
        generalUiStates.googleDriveIntroResult.signal(true) // positive
        closeSignal.act()
    }

    /**
     * This differs from onContinuePressed only in the boolean sent.
     */
    fun onCancelPressed() {
        generalUiStates.googleDriveIntroResult.signal(false) // negative
        closeSignal.act()
    }

    private fun updateAgreementLink() {
        // The GUI locale's three-letter ISO 639 code is mapped to a Language, and the !! throws
        // when no Language matches it.
        val language = Language.fromIso3Code(LanguageHelper.getGUILocale().iso3Language)!!
        val privacyPolicyLink = policyHelper.getPrivacyPolicyLink(language)
        val termsOfUseLink = policyHelper.getTermsOfUseLink(language)

        agreementLink.act(
            AgreementInfo(
                privacyPolicyLink = privacyPolicyLink,
                termsOfUseLink = termsOfUseLink
            )
        )
    }

    override fun onInit() {}
    override fun onReset() {}

    data class AgreementInfo(
        val privacyPolicyLink: String,
        val termsOfUseLink: String
    ) {

    }
}
