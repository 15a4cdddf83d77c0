/*
 * Re-enables the launcher icon alias that the theme helper prefers, reaching both services through
 * the application's provider.
 */
package com.syladex.fc.presentation.features.main.checkers.updates.items

import android.content.Context

import com.syladex.fc.presentation.features.app.MainApplication

import app.util2.Logger

internal object UpdateLauncherIconAliases {
    fun update(context: Context, log: Logger) {
        try {
            (context.applicationContext as MainApplication).provider.run {
                infrastructure.services.launchAppIconService.enableIcon(
                    infrastructure.helpers.themeHelper.getPreferableAppIcon()
                )
            }
        } catch (e: Exception) {
            // Failures are logged here and do not stop the caller, including a context whose
            // application is not MainApplication.
            log.error("UpdateLauncherIconAliases::update, error: ${e.message}", e)
        }
    }
}
