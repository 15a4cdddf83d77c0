/*
 * Handles the reminders battery-optimization dialog's result: it can mark the hint as displayed,
 * and it can start disabling optimization and then re-read the current state.
 */
package com.syladex.fc.app_settings.viewmodels

import com.syladex.fc.infrastructure.managers.hints.HintManager

internal suspend fun MainSettingsViewModel.onBatteryOptimizationForRemindersDialogFinish(neverShowDialog: Boolean, toDisableOptimization: Boolean) {
    if (neverShowDialog) {
        _hintManager.setDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS, true)
    }
    if (toDisableOptimization) {
        _systemNavigatorService?.disableBatteryOptimization()
        // The value is re-read even when the navigator is null, because ?. skips only the call.
        batteryOptimization.value = _systemPolicyService.appBatteryOptimization
    }
}
