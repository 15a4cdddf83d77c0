/*
 * Keeps a record per installed app version, with its run count and first-run time, plus the app's
 * first run date, all stored through PreferenceParams. The records live in _versions, keyed by
 * version code, are loaded from preferences on demand and are written back whole by saveVersions
 * as a set of colon-joined strings. loadVersions also moves an older comma-separated list of codes
 * into that format and deletes it. updateVersions reloads the map and adds a record for the
 * running version, updateNumberOfRuns adds one to that record's count, and getNumberOfRuns sums
 * the counts over all versions.
 */
package com.syladex.fc.updates.managers

import android.content.Context

import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.updates.enums.AppVersion

import s2.AppUtils
import s2.Localizer
import app.util2.Logger as Log
class AppPropertiesManager constructor(
    private val _context: Context,
    private val _localizer: Localizer,
    private val _preferences: PreferenceParams,
    private val _log: Log
) {
    /**
     * The fields are vars so a run count can be raised in place inside the map.
     */
    data class Version(var versionCode: Int, var versionName: String, var numberOfRun: Long, var firstRunInMillis: Long)

    /**
     * The comma splits the legacy code list; the colon below splits the fields of a current-format
     * entry.
     */
    private val _regex: Regex = Regex(",")
    private val _regexVersionSplitter: Regex = Regex(":")
    /**
     * The getters treat an empty map as not yet loaded.
     */
    private val _versions: MutableMap<Int, Version> = mutableMapOf()

    /**
     * Returns null and logs on failure, so a bad entry is skipped instead of aborting the load;
     * for example, "abc" gives null.
     */
    private fun convertToInt(str: String): Int? {
        try {
            return Integer.parseInt(str)
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::convert, str = $str, error: ${e.message}", e)
            return null
        }
    }

    /**
     * Works like convertToInt, for run counts and times stored as longs.
     */
    private fun convertToLong(str: String): Long? {
        try {
            return java.lang.Long.parseLong(str)
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::convert, str = $str, error: ${e.message}", e)
            return null
        }
    }

    /**
     * Builds the record for the running build: the code read through AppUtils, the name from the
     * localized string "app_version", zero runs and now as the first run.
     */
    private fun createNewVersion(): Version {
        val code =
            AppUtils.getVersionCode(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!
        val name = _localizer.getString("app_version")!!
        return Version(code, name, 0L, AppUtils.nowInMillis())
    }

    private fun loadVersions() {
        // Clearing first means a reload drops any in-memory changes that were not saved.
        _versions.clear()
        // Legacy format: comma-separated version codes
        val params = _preferences.getParam(PreferenceParams.Types.INSTALLED_VERSIONS, "")
        if (params != null && params.length > 0) {
            // For example, "12, 15" splits to "12" and " 15", which trim to 12 and 15; each gets
            // the name "3.9.9", zero runs and now as its first run.
            val str = params.split(_regex)
            for (s in str) {
                val code = convertToInt(s.trim())
                if (code != null)
                    _versions[code] = Version(code, "3.9.9", 0L, AppUtils.nowInMillis())
            }
        }
        val hadLegacyVersions = _preferences.isParam(PreferenceParams.Types.INSTALLED_VERSIONS)
        if (hadLegacyVersions)
            // Legacy data is read only once. It is saved in the current format below.
            _preferences.removeParam(PreferenceParams.Types.INSTALLED_VERSIONS)

        // Current format: "code:name:runs:firstRunMillis" entries
        val versionSet =
            _preferences.getParam(PreferenceParams.Types.INSTALLED_VERSIONS_VERSIONS_SET, emptySet())
        if (versionSet != null && !versionSet.isEmpty()) {
            for (s in versionSet) {
                s!!.let {
                    val parts = _regexVersionSplitter.split(s)
                    // Entries with fewer than four parts are dropped; "42:4.1:7:1000" gives code
                    // 42, name "4.1", 7 runs and first run 1000. A bad run count becomes 0 and a
                    // bad time becomes now.
                    if (parts.isNotEmpty() && parts.size >= 4) {
                        val code = convertToInt(parts[0])
                        if (code != null) {
                            // These entries are read after the legacy list, so a current-format
                            // entry overwrites a legacy record with the same code.
                            _versions[code] =
                                Version(
                                    code,
                                    parts[1],
                                    convertToLong(parts[2]) ?: 0L,
                                    convertToLong(parts[3]) ?: AppUtils.nowInMillis()
                                )
                        }
                    }
                }
            }
        }
        // Saving only when legacy data was found writes the merged map back in the current format.
        if (hadLegacyVersions)
            saveVersions()
    }

    /**
     * The default argument is evaluated on each call, so it takes the current time.
     */
    private fun saveFirstRunDate(timeInMillis: Long = AppUtils.nowInMillis()) {
        _preferences.setParam(
            PreferenceParams.Types.FIRST_APP_RUN_DATE,
            timeInMillis
        )
    }

    /**
     * Replaces the whole stored set with the in-memory records; identical strings collapse into
     * one in toSet.
     */
    private fun saveVersions() {
        _versions.values
            .map { version -> "${version.versionCode}:${version.versionName}:${version.numberOfRun}:${version.firstRunInMillis}" }
            .toSet()
            .also {
                _preferences.setParam(
                    PreferenceParams.Types.INSTALLED_VERSIONS_VERSIONS_SET,
                    it
                )
            }
    }

    /**
     * Loads lazily if nothing is in memory. A missing current record is created and
     * saved at once.
     */
    fun getCurrentVersion(): Version {
        if (_versions.isEmpty())
            loadVersions()
        val code = AppUtils.getVersionCode(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!
        var version = _versions[code]
        if (version == null) {
            version = createNewVersion()
            _versions[code] = version
            saveVersions()
        }
        return version
    }

    /**
     * The first call stores now if no date exists yet, so whichever of this method and
     * updateVersions runs first fixes the date.
     */
    fun getFirstRunInMillis(): Long {
        if (!_preferences.isParam(PreferenceParams.Types.FIRST_APP_RUN_DATE)) {
            saveFirstRunDate()
        }
        return _preferences.getParam(
            PreferenceParams.Types.FIRST_APP_RUN_DATE,
            AppUtils.nowInMillis()
        ).toLong()
    }

    fun getNumberOfRuns(): Long {
        if (_versions.isEmpty())
            loadVersions()

        var n: Long = 0L

        // For example, versions with 3 and 5 runs give 8.
        for (version in _versions.values) {
            n += version.numberOfRun
        }

        return n
    }

    fun getVersions(): List<Version> {
        // Does not load, so before any load or update it returns an empty list; records are sorted
        // by code in ascending order.
        return _versions.values.sortedBy { it.versionCode}.toList()
    }

    fun updateNumberOfRuns() {

        // When nothing is loaded, updateVersions loads the map and adds the current version, so
        // the increment below has a record.
        if (_versions.isEmpty())
            updateVersions()

        val code = AppUtils.getVersionCode(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!
        // If there is no record for the current code, nothing is incremented, but the map is still
        // saved.
        _versions[code]?.let {
            it.numberOfRun += 1
        }
        saveVersions()
    }

    fun updateVersions() {
        try {
            val code = AppUtils.getVersionCode(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!
            // Always reloads, which discards unsaved in-memory state, before adding the current
            // record if it is missing.
            loadVersions()
            if (!_versions.containsKey(code)) {
                _versions[code] = createNewVersion()
                saveVersions()
            }
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::update ${e.message}", e)
        }

        try {
            if (!_preferences.isParam(PreferenceParams.Types.FIRST_APP_RUN_DATE)) {
                saveFirstRunDate()
            }
        } catch (e: Exception) {
            _log.error("AppPropertiesManager::updateVersions ${e.message}", e)
        }

    }
}
