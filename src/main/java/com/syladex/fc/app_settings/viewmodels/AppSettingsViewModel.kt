/*
 * Drives navigation for the settings container. It mirrors the shared model's current fragment
 * into changeFragment for the view, and it decides where the back button leads, setting
 * closeSignal when already at the top.
 */
package com.syladex.fc.app_settings.viewmodels

import kotlinx.coroutines.CoroutineScope

import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty

class AppSettingsViewModel(private val _model: AppSettingsModel, parentCoroutineScope: CoroutineScope) :
    ViewModel(parentCoroutineScope) {

    val closeSignal = LiveProperty<Boolean>(_scope, false)
    val changeFragment =
        ReplayedLiveProperty<AppSettingsModel.FragmentType>(_scope, AppSettingsModel.FragmentType.MAIN)

    override fun onInit() {
        // Nothing is mirrored until onCreate calls init. Null values from the model are skipped,
        // so changeFragment keeps its last fragment.
        add(_model.currentFragment.subscribe({ value ->
            value?.let {
                changeFragment.setValue(it)
            }
        }, _scope))
    }

    override fun onReset() {
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
    }

    fun onBackButtonPressed() {
        // Back from LICENSES_GENERAL goes to ABOUT_THE_APP, and any other fragment goes to MAIN.
        // MAIN or no fragment sets closeSignal and leaves the model unchanged.
        val next = when (_model.currentFragment.value) {
            null -> {
                closeSignal.setValue(true)
                null
            }
            AppSettingsModel.FragmentType.MAIN -> {
                closeSignal.setValue(true)
                null
            }
            AppSettingsModel.FragmentType.LICENSES_GENERAL -> AppSettingsModel.FragmentType.ABOUT_THE_APP
            else -> {
                AppSettingsModel.FragmentType.MAIN
            }
        }

        next?.let { _model.currentFragment.setValue(it) }
    }
}
