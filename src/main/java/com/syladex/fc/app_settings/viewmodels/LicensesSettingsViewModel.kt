/*
 * Runs the licenses settings screen: onCreate and onDestroy call the base init and reset, and
 * pressing the Inter font license entry fires the showInterFontLicense signal.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.SimpleSignalProperty
import kotlinx.coroutines.CoroutineScope

class LicensesSettingsViewModel constructor(parentCoroutineScope: CoroutineScope) : ViewModel(parentCoroutineScope) {

    val showInterFontLicense: SimpleSignalProperty = SimpleSignalProperty(_scope)

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onInterFontLicensePressed() {
        showInterFontLicense.signal()
    }

    /**
     * Empty because no property here needs loading or clearing.
     */
    override fun onInit() {
    }

    override fun onReset() {
    }
}
