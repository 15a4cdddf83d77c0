/*
 * Decides whether a Samsung text-to-speech engine issue applies. It applies only on SDK 35 or
 * higher, on a device whose manufacturer name starts with "samsung", ignoring case. After those
 * checks, a given package name decides the answer alone. Without one, the engine now in use is
 * checked first and the saved engine second. Every path returns Success with a Boolean.
 */
package com.syladex.fc.domain.use_cases

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.interfaces.SystemEnvironment
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope
import tts.TtsSettings
import app.tts.TtsManager

class IsSamsungTtsIssueUseCase(
    private val _systemEnvironment: SystemEnvironment,
    private val _ttsSettings: TtsSettings,
    private val _ttsManager: TtsManager,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<String?, Result>(parentCoroutineScope) {

    override val TAG: String
        get() = "IsSamsungCategoryUseCase"

    override suspend fun invoke(pckgName: String?): Result {
        val sdkNum = _systemEnvironment.deviceSdk
        // For example, SDK 34 returns false whatever the manufacturer or engine is.
        if (sdkNum < 35) {
            return Success(false)
        }
        val phoneManufacturer = _systemEnvironment.deviceManufacturer
        if (!phoneManufacturer.startsWith("samsung", ignoreCase = true)) {
            return Success(false)
        }

        val isForcedEngineIssue: Boolean
        // With a non-null package, the current and saved engines are not looked at.
        if (pckgName != null) {
            // according forced engine
            isForcedEngineIssue = pckgName.lowercase().contains("com.samsung")
        } else {
            // according current engine
            val currentInUseEngine = _ttsManager.enginePackageName
            val savedEngine = _ttsSettings.ttsPackageCode
            // Either engine is enough. For example, current "com.google.android.tts" with saved
            // "com.samsung.SMT" gives true.
            if (currentInUseEngine != null && currentInUseEngine.lowercase().contains("com.samsung")) {
                isForcedEngineIssue = true
            } else if (savedEngine != null && savedEngine.lowercase().contains("com.samsung")) {
                isForcedEngineIssue = true
            } else {
                isForcedEngineIssue = false
            }
        }

        return Success(isForcedEngineIssue)
    }
}
