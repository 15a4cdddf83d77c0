/*
 * When askForAllow is set, requests enabling notifications and refreshes notificationPermission
 * from the policy service.
 */
package com.syladex.fc.app_settings.viewmodels

internal suspend fun MainSettingsViewModel.onNotificationPermissionAllowDialogFinish(askForAllow: Boolean) {
    if (askForAllow) {
        _systemNavigatorService?.enableNotifications()
        notificationPermission.value = _systemPolicyService.notificationPermission
    }
}
