/*
 * Backs a speech settings screen by reading the installed TTS engines from TtsManager and the
 * stored package code from TtsPreferences, then publishing the results through live properties
 * that the screen observes. onResume refreshes ttsPackages. onTtsPressed either emits the engine
 * list for a picker or raises a toast. onTtsSelected runs in the view model's scope: it checks the
 * chosen package with a use case, stores it, and re-emits the state together with checkTtsSignal.
 * The remaining handlers open system TTS settings or show dialogs, and onDestroy calls reset.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import app.tts.TtsManager
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Success
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tts.data.TtsEngineInfo

class SpeechSettingsViewModel(
        ttsManager: TtsManager,
        ttsPreferences: TtsPreferences,
        useCasesProvider: UseCasesProvider,
        systemIntegrationService: SystemIntegrationService?,
        log: Logger,
        parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {
    private val _ttsManager: TtsManager = ttsManager
    private val _ttsPreferences: TtsPreferences = ttsPreferences
    private val _useCasesProvider: UseCasesProvider = useCasesProvider
    /**
     * When this is null, onTtsOpenPressed and onTtsVoicesPressed do nothing, because both reach it
     * through a safe call.
     */
    private val _ttsSettingsService: SystemIntegrationService? = systemIntegrationService
    private val _log: Logger = log

    enum class ToastType {
        NONE, NO_TTS_SELECTED, NO_TTS_AVAILABLE
    }

    /**
     * Pairs the first engine whose packageName equals the stored package code (null when none
     * matches) with the full list of available engines.
     */
    data class TtsPackageInformation(
            val currentTtsPackage: TtsEngineInfo?,
            val availableTtsPackages: List<TtsEngineInfo>
    ) {
        val currentIsEmpty: Boolean
            get() {
                return currentTtsPackage == null
            }

        val noTtsAvailable: Boolean
            get() {
                return availableTtsPackages.isEmpty()
            }
    }

    /**
     * Holds null until the first onResume calls updateInformation.
     */
    val ttsPackages: ReplayedLiveProperty<TtsPackageInformation?> = ReplayedLiveProperty(scope, null)
    val selectTtsPackageSignal: LiveProperty<TtsPackageInformation?> = LiveProperty(scope, null)
    val checkTtsSignal: LiveProperty<TtsEngineInfo?> = LiveProperty(scope, null)
    val showToast: LiveProperty<ToastType> = LiveProperty(scope,ToastType.NONE)
    val pronunciationDialog: VisibleState = VisibleState(scope)
    val showSamsungTtsWarningDialog: VisibleState = VisibleState(scope)

    override fun onInit() {
    }

    override fun onReset() {
    }

    fun onCreate() {

    }

    fun onResume() {
        updateInformation()
    }

    fun onStop() {

    }

    fun onDestroy() {
        reset()
    }

    /**
     * Looks up the current engine again on every press, and the first match wins; for example,
     * with engines a and b installed and "b" stored, the picker receives current b and both
     * engines.
     */
    fun onTtsPressed() {
        var currentEngine: TtsEngineInfo? = null
        for (engine in _ttsManager.availableEngines) {
            if (engine.packageName == _ttsPreferences.getTtsPackageCode()) {
                currentEngine = engine
                break
            }
        }
        val information = TtsPackageInformation(currentEngine, _ttsManager.availableEngines)
        // With at least one engine installed, the picker signal fires even when no engine matches
        // the stored code; with an empty list, the NO_TTS_AVAILABLE toast is shown instead.
        if (!information.noTtsAvailable) {
            selectTtsPackageSignal.value = information
        } else if (information.noTtsAvailable) {
            showToast.value = ToastType.NO_TTS_AVAILABLE
        } else if (information.currentIsEmpty) {
            showToast.value = ToastType.NO_TTS_SELECTED
        }
    }

    fun onTtsOpenPressed() {
        _ttsSettingsService?.openTtsSettings()
    }

    fun onTtsVoicesPressed() {
        _ttsSettingsService?.openTtsVoiceSettings(null)
    }

    fun onPronunciationSettingsPressed() {
        pronunciationDialog.show()
    }

    /**
     * Uses the same lookup as onTtsPressed, but stores the snapshot in ttsPackages as screen state
     * instead of sending it as a one-off signal.
     */
    private fun updateInformation() {
        var currentEngine: TtsEngineInfo? = null
        for (engine in _ttsManager.availableEngines) {
            if (engine.packageName == _ttsPreferences.getTtsPackageCode()) {
                currentEngine = engine
                break
            }
        }
        ttsPackages.value = TtsPackageInformation(currentEngine, _ttsManager.availableEngines)
    }

    fun onTtsSelected(ttsPackageCode: String) {
        // The use case, the preference writes and the property updates all run inside one
        // coroutine in the view model's scope.
        scope.launch {
            // Samsung TTS engines need a warning instead of being selected directly
            val result = _useCasesProvider.isSamsungTtsIssue().execute(ttsPackageCode)
            if (result is Success) {
                // A true result shows the warning and returns before anything is saved, so the
                // stored package stays unchanged.
                if (result.value as Boolean) {
                    showSamsungTtsWarningDialog.show()
                    return@launch
                }
                var res: TtsEngineInfo? = null
                for (engine in _ttsManager.availableEngines) {
                    if (engine.packageName == ttsPackageCode) {
                        res = engine
                        break
                    }
                }
                // Only a code found among availableEngines is saved; an unknown code leaves
                // preferences untouched, yet the state below is still re-emitted.
                if (res != null) {
                    // Essential settings are cleared only when switching to a different package,
                    // so reselecting the current engine keeps them.
                    if (_ttsPreferences.getTtsPackageCode() != ttsPackageCode) {
                        _ttsPreferences.clearTtsEssentialSettings()
                    }
                    _ttsPreferences.setTtsPackageCode(ttsPackageCode)
                }
                // Re-reads the stored code so the emitted state reflects what is actually saved,
                // whether or not this selection was accepted.
                var currentEngine: TtsEngineInfo? = null
                for (engine in _ttsManager.availableEngines) {
                    if (engine.packageName == _ttsPreferences.getTtsPackageCode()) {
                        currentEngine = engine
                        break
                    }
                }
                val information = TtsPackageInformation(currentEngine, _ttsManager.availableEngines)
                ttsPackages.value = information
                // Becomes null when the stored code matches no installed engine.
                checkTtsSignal.value = currentEngine
            }
            // A failure is only logged, and no state is emitted; when the error has no throwable,
            // an Exception built from its message is passed instead.
            if (result is FailureResult) {
                _log.error(
                        result.error.message,
                        result.error.throwable ?: Exception(result.error.message)
                )
            }
        }
    }
}
