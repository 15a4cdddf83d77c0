package com.syladex.fc.presentation.dialogfragments.view_models

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Drives the "send crash report?" dialog.
 *
 * Any answer marks the prompt as answered for this run; with "Don't ask again" checked
 * the prompt is also disabled. [closeSignal] tells the fragment to dismiss.
 */
class CrashReportViewModel(
    analyticsConsentRepository: AnalyticsConsentRepository,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope = parentCoroutineScope) {
    private val _repository = analyticsConsentRepository

    /**
     * Set on the first answer so that later presses or a cancel change nothing.
     */
    private var _answered = false

    /** The "don't ask again" checkbox state. */
    val dontAskAgain = ReplayedLiveProperty(scope, false)
    /** The support id loaded from the repository. */
    val supportId = ReplayedLiveProperty(scope, "")
    val closeSignal = ActionState(scope)

    override fun onInit() {
    }

    override fun onReset() {
    }

    fun onCreate() {
        // The support id is read once per creation, not on each start.
        supportId.value = _repository.supportId
    }

    fun onDestroy() {
    }

    fun onStart() {
    }

    fun onDontAskAgainChanged(checked: Boolean) {
        dontAskAgain.value = checked
    }

    fun onSendPressed() {
        answer(send = true)
    }

    fun onNotNowPressed() {
        answer(send = false)
    }

    /**
     * A cancel counts as "Not now": the prompt is still marked answered for this run.
     */
    fun onCancelled() {
        answer(send = false)
    }

    /**
     * Records the answer, then dismisses. Only the first answer counts.
     */
    private fun answer(send: Boolean) {
        if (_answered) return
        _answered = true
        _repository.setCrashPromptAnsweredThisRun()
        if (send) {
            _repository.sendUnsentCrashReportsOnce()
        }
        // The checkbox is read when the answer is given. An unchecked box never re-enables a
        // prompt that was disabled earlier.
        if (dontAskAgain.value) {
            _repository.setCrashPromptDisabled(true)
        }
        closeSignal.act()
    }
}
