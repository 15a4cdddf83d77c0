/*
 * Records a single analytics consent answer and closes the dialog. Allow, No thanks and cancel all
 * go through answer; cancel counts as a denial. answer writes one value to all three consent
 * settings, sends unsent crash reports only on a grant, stores the current dialog version with a
 * timestamp and marks the crash prompt answered for this run. The _answered flag makes only the
 * first call count.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import app.util2.Logger
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.domain.enums.ConsentAnswer
import com.syladex.fc.domain.enums.ConsentDialogVersion
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import com.syladex.fc.infrastructure.helpers.policies.PolicyHelper
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the consent-dialog flow. The buttons call methods directly; [closeSignal]
 * tells the fragment to dismiss.
 */
class AnalyticsConsentViewModel(
    analyticsConsentRepository: AnalyticsConsentRepository,
    policyHelper: PolicyHelper,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope = parentCoroutineScope) {
    private val _repository = analyticsConsentRepository
    private val _policyHelper = policyHelper
    private val _log = log

    /**
     * Set by the first answer so that a later press or cancel writes nothing more and does not
     * fire closeSignal again.
     */
    private var _answered = false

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
    }

    fun onAllowPressed() {
        answer(ConsentAnswer.GRANTED)
    }

    fun onNoThanksPressed() {
        answer(ConsentAnswer.DENIED)
    }

    fun onCancelled() {
        // Treated exactly like a denial.
        answer(ConsentAnswer.DENIED)
    }

    fun onPrivacyPolicyPressed() {
        try {
            _policyHelper.showPrivacyPolicy()
        } catch (e: Exception) {
            // The failure is logged and swallowed; the dialog stays open and unanswered.
            _log.error("Cannot open the privacy policy", e)
        }
    }

    private fun answer(value: ConsentAnswer) {
        if (_answered) return
        _answered = true
        _repository.analytics = value
        _repository.performance = value
        _repository.crashReports = value
        if (value == ConsentAnswer.GRANTED) {
            _repository.sendUnsentCrashReports()
        }
        // The current dialog version is stored together with the time of the answer.
        _repository.saveDialogAnswered(ConsentDialogVersion.CURRENT, System.currentTimeMillis())
        _repository.setCrashPromptAnsweredThisRun()
        closeSignal.act()
    }
}
