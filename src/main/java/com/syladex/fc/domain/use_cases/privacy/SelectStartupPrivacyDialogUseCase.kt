/*
 * Decides which privacy dialog to show at startup by reading the stored consent state from the
 * analytics consent repository and returning the choice wrapped in Success. The consent dialog
 * takes priority, and the crash-report prompt is considered only when no answer is missing.
 */
package com.syladex.fc.domain.use_cases.privacy

import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.BaseUseCase
import com.syladex.fc.domain.enums.ConsentAnswer
import com.syladex.fc.domain.enums.ConsentDialogVersion
import com.syladex.fc.domain.enums.StartupPrivacyDialog
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import kotlinx.coroutines.CoroutineScope

class SelectStartupPrivacyDialogUseCase(
    analyticsConsentRepository: AnalyticsConsentRepository,
    parentCoroutineScope: CoroutineScope
) : BaseUseCase<Result>(parentCoroutineScope) {

    private val _repository = analyticsConsentRepository

    override val TAG = "SelectStartupPrivacyDialogUseCase"

    override suspend fun invoke(): Result {
        return Success(selectDialog())
    }

    /**
     * True when the answers were given for an older dialog version, or when any of the three
     * consent categories is still UNKNOWN.
     */
    private fun isConsentAnswerMissing(): Boolean {
        return _repository.answeredDialogVersion.isOlderThan(ConsentDialogVersion.CURRENT) ||
                _repository.analytics == ConsentAnswer.UNKNOWN ||
                _repository.performance == ConsentAnswer.UNKNOWN ||
                _repository.crashReports == ConsentAnswer.UNKNOWN
    }

    private fun selectDialog(): StartupPrivacyDialog {
        return when {
            isConsentAnswerMissing() -> StartupPrivacyDialog.CONSENT
            // Needs a crash on the previous run, crash reports not granted, the prompt not
            // disabled, and no answer to it yet in this run.
            _repository.didCrashOnPreviousRun() &&
                    _repository.crashReports != ConsentAnswer.GRANTED &&
                    !_repository.isCrashPromptDisabled() &&
                    !_repository.wasCrashPromptAnsweredThisRun() -> StartupPrivacyDialog.CRASH_REPORT
            else -> StartupPrivacyDialog.NONE
        }
    }
}
