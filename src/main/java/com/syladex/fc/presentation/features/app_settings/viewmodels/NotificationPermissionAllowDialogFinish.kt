/*
 * On agreement, asks the navigator, if present, to enable notifications, then re-reads the actual
 * permission state.
 */
package com.syladex.fc.presentation.features.app_settings.viewmodels

internal suspend fun MainSettingsViewModel.onNotificationPermissionAllowDialogFinish(
    askForAllow: Boolean,
) {
    if (askForAllow) {
        _systemNavigatorService?.enableNotifications()
        notificationPermission.value = _systemPolicyService.notificationPermission
    }
}
