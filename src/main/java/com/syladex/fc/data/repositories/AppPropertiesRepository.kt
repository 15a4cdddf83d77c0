/*
 * Tracks every installed app version with its run count and first-run time, plus the date the app
 * was first run, all kept in preferences. Versions are read into an in-memory map keyed by version
 * code and written back as a set of "code:name:runs:firstRun" strings. On load, an older
 * comma-separated list of codes is migrated into the map, its key is removed, and the merged
 * result is saved. Callers normally run `updateVersions` first, since `getCurrentVersion` and
 * `getVersions` use only the in-memory map, while the run-count methods load it themselves when it
 * is empty.
 */
package com.syladex.fc.data.repositories

import android.content.Context

import com.syladex.fc.R
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.main.checkers.updates.enums.AppVersion

import app.util2.Localizer
import app.util2.Logger
import app.util2.currentTimeMillis
import app.util2.getVersionCode

class AppPropertiesRepository(
    private val _context: Context,
    private val _localizer: Localizer,
    private val _preferences: PreferenceParams,
    private val _log: Logger
) {

    /**
     * Fields are mutable so run counts can be changed in place on the instance held in the map,
     * and then persisted with `saveVersions`.
     */
    data class Version(var versionCode: Int, var versionName: String, var numberOfRun: Long, var firstRunInMillis: Long)

    private val _regex: Regex = Regex(",")
    private val _regexVersionSplitter = Regex(":")
    private val _versions: MutableMap<Int, Version> = mutableMapOf()

    private fun convertToInt(str: String) : Int? {
        return try {
            val value = str.toInt()
            value
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::convert, str = $str, error: ${e.message}", e)
            null
        }
    }

    private fun convertToLong(str: String) : Long? {
        return try {
            val value = str.toLong()
            value
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::convert, str = $str, error: ${e.message}", e)
            null
        }
    }

    /**
     * Throws if the context returns no version code or the localizer returns no version name,
     * because of the `!!` operators.
     */
    private fun createNewVersion() : Version {
        return Version(_context.getVersionCode(AppVersion.DEFAULT_VERSION_CODE.id)!!,
            _localizer.getString(R.string.app_version)!!,
            0,
            currentTimeMillis())
    }

    private fun loadVersions() {
        _versions.clear()

        var params = _preferences.getParam(PreferenceParams.Types.INSTALLED_VERSIONS, "")
        if (params != null) {
            if (params.isNotEmpty()) {
                // A legacy value such as "12, 13" yields entries for codes 12 and 13, each named
                // "3.9.9" with zero runs and the current time as first run. Parts that are not
                // integers are logged and skipped.
                val _str = _regex.split(params)
                for (s in _str) {
                    val intResult = convertToInt(s.trim())
                    if (intResult != null) {
                        _versions[intResult] = Version(intResult, "3.9.9", 0, currentTimeMillis())
                    }
                }
            }
        }
        val hadLegacyVersions = _preferences.isParam(PreferenceParams.Types.INSTALLED_VERSIONS)
        if (hadLegacyVersions) {
            _preferences.removeParam(PreferenceParams.Types.INSTALLED_VERSIONS)
        }

        val paramsVersion: Set<String>? = _preferences.getParam(PreferenceParams.Types.INSTALLED_VERSIONS_VERSIONS_SET, emptySet())
        // Set entries are parsed after the legacy list, so for the same code they overwrite the
        // legacy entry. Entries with fewer than four parts are skipped, an unparsable run count
        // becomes 0 and an unparsable time becomes now.
        if (paramsVersion != null && paramsVersion.isNotEmpty()) {
            for (str in paramsVersion) {
                val _str = _regexVersionSplitter.split(str)
                if (_str.isNotEmpty() && _str.size >= 4) {
                    val intResult = convertToInt(_str[0])
                    if (intResult != null) {
                        _versions[intResult] = Version(intResult, _str[1], convertToLong(_str[2]) ?: 0, convertToLong(_str[3]) ?: currentTimeMillis())
                    }
                }
            }
        }
        // Saving only after a migration writes the merged map under the new key, so the removed
        // legacy codes are not lost.
        if (hadLegacyVersions) {
            saveVersions()
        }
    }

    private fun saveVersions() {
        _preferences.setParam(PreferenceParams.Types.INSTALLED_VERSIONS_VERSIONS_SET,
            _versions.values.map { "${it.versionCode}:${it.versionName}:${it.numberOfRun}:${it.firstRunInMillis}" }.toSet())
    }

    fun updateVersions() {
        // The two blocks are independent, so an error while handling versions does not stop the
        // first-run date from being recorded.
        try {
            val currentVersionCode = _context.getVersionCode(AppVersion.DEFAULT_VERSION_CODE.id)!!
            loadVersions()
            if (_versions.containsKey(currentVersionCode).not()) {
                _versions[currentVersionCode] = createNewVersion()
                saveVersions()
            }
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::update ${e.message}", e)
        }
        try {
            if (_preferences.isParam(PreferenceParams.Types.FIRST_APP_RUN_DATE).not()) {
                saveFirstRunDate()
            }
        } catch (e: Exception) {
            _log.error("AppPropertiesManager::updateVersions ${e.message}", e)
        }
    }

    fun getCurrentVersion(): Version {
        val currentVersionCode = _context.getVersionCode(AppVersion.DEFAULT_VERSION_CODE.id)!!

        // Looks only in the in-memory map. On a miss it creates an entry with zero runs and saves
        // the whole map at once.
        var version: Version? = _versions[currentVersionCode]
        if (version == null) {
            version = createNewVersion()
            _versions[currentVersionCode] = version
            saveVersions()
        }
        return version
    }

    fun updateNumberOfRuns() {
        if (_versions.isEmpty()) {
            updateVersions()
        }
        val currentVersionCode = _context.getVersionCode(AppVersion.DEFAULT_VERSION_CODE.id)
        val version = _versions[currentVersionCode]
        // If there is no entry for the current code, nothing is incremented, but the map is still
        // saved.
        version?.apply {
            numberOfRun += 1
        }
        saveVersions()
    }

    fun resetNumberOfRunsAfterIntro() {
        if (_versions.isEmpty()) {
            updateVersions()
        }
        getCurrentVersion().also {
            it.numberOfRun = 1
        }
        saveVersions()
    }

    fun getNumberOfRuns(): Long {
        if (_versions.isEmpty()) {
            loadVersions()
        }
        // Sums runs across all recorded versions, so runs of 3 and 5 on two versions return 8.
        return _versions.values.fold(0L) { acc, value ->
            acc + value.numberOfRun
        }

    }

    fun getVersions() : List<Version> {
        // Returns a new list sorted by ascending version code, so callers cannot change the map
        // through it.
        return _versions.values.toList().sortedBy { it.versionCode }
    }

    fun getFirstRunInMillis(): Long {
        // The first call stores the current time, so every later call returns that same moment.
        if (_preferences.isParam(PreferenceParams.Types.FIRST_APP_RUN_DATE).not()) {
            saveFirstRunDate()
        }
        return _preferences.getParam(PreferenceParams.Types.FIRST_APP_RUN_DATE, currentTimeMillis())
    }

    private fun saveFirstRunDate(timeInMillis: Long = currentTimeMillis()) {
        _preferences.setParam(PreferenceParams.Types.FIRST_APP_RUN_DATE, timeInMillis)
    }
}
