package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.SimpleSignalProperty
import kotlinx.coroutines.CoroutineScope

/**
 * There is no state to load. init and reset are still called so the base lifecycle runs.
 */
class LicensesSettingsViewModel(
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {

    /**
     * Signals the view to show the Inter font license.
     */
    val showInterFontLicense: SimpleSignalProperty = SimpleSignalProperty(scope)

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        // nothing to do
    }

    fun onStop() {
        // nothing to do
    }

    override fun onInit() {
        // nothing to do
    }

    override fun onReset() {
        // nothing to do
    }

    /**
     * Each press emits a new signal, so repeated presses reopen the license.
     */
    fun onInterFontLicensePressed() {
        showInterFontLicense.signal()
    }
}
