/*
 * Runs one-time data migrations for versions passed since the last recorded version code. check
 * reads the installed code and, only when a previous code is stored, hands both to
 * checkAllVersions, which runs each migration whose version lies in (last, current], in list
 * order. check never writes LAST_VERSION_CODE, so it must run while that key still holds the
 * previous version.
 */
package com.syladex.fc.updates

import app.util2.Logger as AppLog
import U2.Utils
import android.content.Context
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.updates.enums.AppVersion
import com.syladex.fc.updates.updates.UpdateGameSettingsForGoogleBackup
import com.syladex.fc.updates.updates.UpdatePreferencesRegardingFreeRestrictions

class UpdatesChecker(
    private val _context: Context,
    private val _log: AppLog
) {
    /**
     * Migrations must be listed in ascending version order, because checkAllVersions treats the
     * last entry as the newest.
     */
    private val updates =
        listOf<Update>(
            Update(
                AppVersion.VERSION_CODE_FOR_GOOGLE_DRIVE_SUPPORT.id, object : IRunnable {
                    override fun run(
                        versionCode: Int,
                        preferenceParams: PreferenceParams,
                        entireDataBase: IEntireDataBase
                    ) {
                        UpdatePreferencesRegardingFreeRestrictions.update(preferenceParams)
                        UpdateGameSettingsForGoogleBackup.update(preferenceParams, entireDataBase)
                    }
                }))

    private fun checkAllVersions(
        lastVersionCode: Int,
        currentVersionCode: Int,
        preferenceParams: PreferenceParams,
        entireDataBase: IEntireDataBase
    ) {
        // If the stored version is already at or past the newest migration, nothing runs.
        if (lastVersionCode < updates.last().version) {
            // lastVersion moves forward after each migration. For example, with last 5, migrations
            // at 7 and 9 and current 9, the first runs with 5 and the second with 7.
            var lastVersion = lastVersionCode
            updates.forEach { update ->
                if (lastVersion < update.version && currentVersionCode >= update.version) {
                    update.runnable.run(lastVersion, preferenceParams, entireDataBase)
                    lastVersion = update.version
                }
            }
        }
    }

    fun check(preferenceParams: PreferenceParams, entireDataBase: IEntireDataBase) {
        try {
            val currentVersionCode = Utils.instance
                    .readVersionCode(_context, AppVersion.DEFAULT_VERSION_CODE.id)?: AppVersion.UNKNOWN.id

            with(preferenceParams) {
                if (paramExist(PreferenceParams.Types.LAST_VERSION_CODE)) {
                    checkAllVersions(getParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionCode)!!,
                        currentVersionCode, preferenceParams, entireDataBase) }
            }
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::update ${e.message}", e)
        }
    }

    /**
     * Pairs the version that introduced a migration with the code that performs it.
     */
    private data class Update(val version: Int, val runnable: UpdatesChecker.IRunnable)

    interface IRunnable {
        /**
         * versionCode is the version the data is being migrated from.
         */
        fun run(
            versionCode: Int,
            preferenceParams: PreferenceParams,
            entireDataBase: IEntireDataBase
        )
    }
}
