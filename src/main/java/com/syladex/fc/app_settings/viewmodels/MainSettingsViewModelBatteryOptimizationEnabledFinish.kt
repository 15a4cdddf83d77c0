/*
 * When the dialog closes with askForDisable set, starts disabling battery optimization and
 * refreshes batteryOptimization from the policy service.
 */
package com.syladex.fc.app_settings.viewmodels

internal suspend fun MainSettingsViewModel.onBatteryOptimizationEnabledFinish(askForDisable: Boolean) {
    if (askForDisable) {
        _systemNavigatorService?.disableBatteryOptimization()
        batteryOptimization.value = _systemPolicyService.appBatteryOptimization
    }
}
