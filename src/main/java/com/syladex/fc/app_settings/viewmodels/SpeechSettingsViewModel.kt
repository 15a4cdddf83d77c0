/*
 * Backs a speech settings screen by combining the installed TTS packages from ttsManager with the
 * package code saved in ttsPreferences, and publishing the result through observable properties
 * for the view. onResume refreshes the replayed ttsPackages value. onTtsPressed signals either the
 * selection dialog or a toast. onTtsSelected first runs a use case on scope, then may save the
 * chosen code, republishes the package information and signals a test of the package. The
 * remaining handlers open system TTS settings through the optional service or show the
 * pronunciation dialog.
 */
package com.syladex.fc.app_settings.viewmodels

import P2.TtsManager

import R2.TtsPackage

import app.util2.Logger
import U2.UseCaseResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.providers.use_cases.UseCasesProvider
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.states.VisibleState
import com.syladex.fc.preferences.TtsPreferences

class SpeechSettingsViewModel (
    private val ttsManager: TtsManager,
    private val ttsPreferences: TtsPreferences,
    private val useCasesProvider: UseCasesProvider,
    private val ttsSettingsService: SystemIntegrationService?,
    private val log: Logger,
    parentCoroutineScope: CoroutineScope
    ) : ViewModel(parentCoroutineScope) {

    enum class ToastType {
        NONE,
        NO_TTS_SELECTED,
        NO_TTS_AVAILABLE
    }

    /**
     * Pairs the package whose code matches the saved code (null when none matches) with the full
     * list returned by ttsManager.packages().
     */
    data class TtsPackageInformation(
        val currentTtsPackage: TtsPackage?,
        val availableTtsPackages: List<TtsPackage>
    ) {
        val currentIsEmpty: Boolean
            get() = currentTtsPackage == null

        val noTtsAvailable: Boolean
            get() = availableTtsPackages.isEmpty()
    }

    /**
     * Replayed, so an observer that subscribes after onResume still receives the last published
     * information; holds null until the first update.
     */
    val ttsPackages: ReplayedLiveProperty<TtsPackageInformation> = ReplayedLiveProperty(scope, null)

    // Selection dialog signal. Only this signal triggers a change dialog for TTS package.
    val selectTtsPackageSignal: LiveProperty<TtsPackageInformation> = LiveProperty(scope, null)

    // Should the selected TTS package be tested.
    val checkTtsSignal: LiveProperty<TtsPackage?> = LiveProperty(scope, null)

    /**
     * Starts at NONE; onTtsPressed sets NO_TTS_AVAILABLE when ttsManager reports no packages.
     */
    val showToast: LiveProperty<ToastType> = LiveProperty(scope, ToastType.NONE)
    val pronunciationDialog: VisibleState = VisibleState(scope)
    val showSamsungTtsWarningDialog: VisibleState = VisibleState(scope)

    override fun onInit() {}
    override fun onReset() {}

    /**
     * A saved code that matches no installed package gives a null current package, but the list is
     * still published.
     */
    private fun updateInformation() {
        val currentInformation: TtsPackageInformation = ttsManager.packages().find {
            it.code == ttsPreferences.ttsPackageCode
        }.let {
            TtsPackageInformation(it, ttsManager.packages())
        }

        ttsPackages.setValue(currentInformation)
    }

    fun onCreate() {}

    fun onResume() {
        updateInformation()
    }

    fun onStop() {}

    fun onDestroy() {
        reset()
    }

    /**
     * Rebuilds the information instead of reading ttsPackages, so the dialog gets the packages
     * installed at the moment of the press; with at least one package the dialog is signalled even
     * when no code is saved yet.
     */
    fun onTtsPressed() {
        val currentInformation: TtsPackageInformation = ttsManager.packages().find {
            it.code == ttsPreferences.ttsPackageCode
        }.let {
            TtsPackageInformation(it, ttsManager.packages())
        }

        if (!currentInformation.noTtsAvailable) {
            selectTtsPackageSignal.setValue(currentInformation)
        } else if (currentInformation.noTtsAvailable) {
            showToast.setValue(ToastType.NO_TTS_AVAILABLE)
        } else if (currentInformation.currentIsEmpty) {
            showToast.setValue(ToastType.NO_TTS_SELECTED)
        }
    }

    fun onTtsSelected(ttsPackageCode: String) {
        // The use case and every property update below run inside this coroutine, so results
        // arrive after onTtsSelected returns.
        scope.launch {
            val result = useCasesProvider
                .isSamsungTtsIssue()
                .execute(ttsPackageCode)

            when (result) {
                is UseCaseResult.Success -> {
                    val isSamsungTtsIssue = result.value
                    // When the use case reports the issue, only the warning dialog is shown and
                    // the saved code is left unchanged.
                    if (isSamsungTtsIssue) {
                        showSamsungTtsWarningDialog.show()
                    } else {
                        val selectedTtsPackage = ttsManager.packages().find {
                            it.code == ttsPackageCode
                        }

                        // A code missing from the installed list is ignored, so the preference
                        // keeps its earlier value.
                        if (selectedTtsPackage != null) {
                            if (ttsPreferences.ttsPackageCode != ttsPackageCode) {
                                // if user selected the different TTS package,
                                // reset the specific parameters of the TTS package
                                ttsPreferences.clearTtsEssentialSettings()
                            }

                            ttsPreferences.ttsPackageCode = ttsPackageCode
                        }

                        // Reads the preference again instead of using selectedTtsPackage, so an
                        // ignored code still republishes and tests the previously saved package,
                        // or null if that also matches nothing.
                        val tmp: TtsPackage? = ttsManager.packages().find {
                            it.code == ttsPreferences.ttsPackageCode
                        }

                        val newInformation = TtsPackageInformation(tmp, ttsManager.packages())
                        ttsPackages.setValue(newInformation)

                        checkTtsSignal.setValue(tmp)
                    }
                }

                is UseCaseResult.Error -> {
                    // Failures are only logged: no toast or dialog is shown and preferences stay
                    // as they were; a missing throwable is replaced by a new Exception carrying
                    // the message.
                    result.error.let { error ->
                        log.error(error.message, error.throwable ?: Exception(error.message));
                    }
                }
            }
        }
    }

    fun onTtsOpenPressed() {
        // Does nothing when no settings service was supplied.
        ttsSettingsService?.openTtsSettings()
    }

    fun onTtsVoicesPressed() {
        // Also does nothing without a service; null is passed as the only argument.
        ttsSettingsService?.openTtsVoiceSettings(null)
    }

    fun onPronunciationSettingsPressed() {
        pronunciationDialog.show()
    }
}
