/*
 * Runs one-time migration steps after an app upgrade. check reads the installed version code and
 * the stored LAST_VERSION_CODE preference. checkAllVersions then walks the updates list in order
 * and runs each step whose version lies above the stored code and at or below the installed one.
 * All steps share the preference store and database passed to check. Any exception ends the run
 * and is logged.
 */
package com.syladex.fc.presentation.features.main.checkers.updates

import android.content.Context

import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.main.checkers.updates.enums.AppVersion
import com.syladex.fc.presentation.features.main.checkers.updates.items.UpdateGameSettingsForGoogleBackup
import com.syladex.fc.presentation.features.main.checkers.updates.items.UpdateLauncherIconAliases
import com.syladex.fc.presentation.features.main.checkers.updates.items.UpdatePreferencesRegardingFreeRestrictions

import app.util2.Logger
import app.util2.getVersionCode

/**
 * Checks current version code and according the version run updates.
 */
internal class UpdatesChecker(private val _context: Context,
                             private val _log: Logger) {
    /**
     * Pairs a version code with the step that runs when an upgrade crosses that code.
     */
    data class Update(val version: Int, val runnable: IRunnable)

    fun interface IRunnable {
        fun run(versionCode: Int, preferenceParams: PreferenceParams, entireDataBase: IEntireDataBase)
    }

    /**
     * Must stay non-empty and in ascending version order: checkAllVersions takes last() as the
     * newest version, and its cursor depends on the order.
     */
    private val updates: List<Update> = listOf(
            Update(AppVersion.VERSION_CODE_FOR_GOOGLE_DRIVE_SUPPORT.id) { _, preferenceParams, entireDataBase ->
                UpdatePreferencesRegardingFreeRestrictions.update(preferenceParams)
                UpdateGameSettingsForGoogleBackup.update(preferenceParams, entireDataBase)
            },
            Update(AppVersion.VERSION_CODE_FOR_LAUNCHER_ICON_ALIAS_CLEANUP.id) { _, _, _ ->
                UpdateLauncherIconAliases.update(_context, _log)
            }
    )

    private fun checkAllVersions(
        lastVersionCode: Int,
        currentVersionCode: Int,
        preferenceParams: PreferenceParams,
        entireDataBase: IEntireDataBase
    ) {
        var lastKnownVersionCode = lastVersionCode;
        // Skips the whole loop when the stored code is already at or past the newest step.
        if (lastKnownVersionCode < updates.last().version) {
            updates.forEach {
                // Example: stored 100 and installed 180 runs the 173 step but skips 533, since 180
                // is below it; stored 200 and installed 540 runs only the 533 step.
                if (lastKnownVersionCode < it.version && currentVersionCode >= it.version) {
                    it.runnable.run(lastKnownVersionCode, preferenceParams, entireDataBase)
                    // Moves the cursor forward so each later step receives the version of the step
                    // run before it.
                    lastKnownVersionCode = it.version
                }
            }
        }
    }

    fun check(preferenceParams: PreferenceParams, entireDataBase: IEntireDataBase)
    {
        try {
            val currentVersionCode = _context.getVersionCode(AppVersion.DEFAULT_VERSION_CODE.id)!!
            // Without a stored code, as on a first install, no step runs.
            if (preferenceParams.paramExist(PreferenceParams.Types.LAST_VERSION_CODE)) {
                val lastKnownVersionCode = preferenceParams.getParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionCode)!!
                checkAllVersions(lastKnownVersionCode, currentVersionCode, preferenceParams, entireDataBase);
            }
        }
        catch (error: Exception) {
            _log.error("UpdateInstalledVersions::update ${error.message}", error)
        }
    }
}
