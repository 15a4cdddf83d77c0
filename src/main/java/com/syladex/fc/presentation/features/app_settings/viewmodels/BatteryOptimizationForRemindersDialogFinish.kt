/*
 * Handles the battery-optimization dialog result: one flag suppresses the hint for good, the other
 * requests disabling optimization.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

import com.syladex.fc.infrastructure.managers.hints.HintManager

internal suspend fun MainSettingsViewModel.onBatteryOptimizationForRemindersDialogFinish(
    neverShowDialog: Boolean,
    toDisableOptimization: Boolean,
) {
    if (neverShowDialog) _hintManager.setDisplayed(HintManager.Types.HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS, true)
    if (toDisableOptimization) {
        _systemNavigatorService?.disableBatteryOptimization()
        // Re-read rather than assumed, so it holds even when the navigator is null.
        batteryOptimization.value = _systemPolicyService.appBatteryOptimization
    }
}
