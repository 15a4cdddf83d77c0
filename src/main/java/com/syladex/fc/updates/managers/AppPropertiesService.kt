/*
 * Keeps a record for every app version seen on this install: version code, name, run count and
 * first-run time. The records are stored in preferences as a set of "code:name:runs:firstRun"
 * strings. loadVersions rebuilds the in-memory map _versions from preferences and converts the
 * older comma-separated key into the set format once. saveVersions writes the whole map back.
 * Public methods load lazily when the map is empty, add the current build's record if it is
 * missing and save after each change. A separate first-run date preference is written the first
 * time it is found missing.
 */
package com.syladex.fc.updates.managers

import android.content.Context

import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.updates.enums.AppVersion

import v2.AppHelper
import v2.Localizer
import app.util2.Logger
class AppPropertiesService(_context: Context,
                           _localizer: Localizer,
                           _preferences: PreferenceParams,
                           _log: Logger) {
    private val _context: Context = _context
    private val _localizer: Localizer = _localizer
    private val _preferences: PreferenceParams = _preferences
    private val _log: Logger = _log
    /**
     * Keyed by version code, so a later put for the same code replaces the earlier record;
     * loadVersions relies on this to let set entries override legacy ones.
     */
    private val _versions: MutableMap<Int, Version> = mutableMapOf()

    private val _regex: Regex = Regex(",")
    private val _regexVersionSplitter: Regex = Regex(":")

    /**
     * The fields are var so updateNumberOfRuns can bump numberOfRun in place before saving.
     */
    data class Version(var versionCode: Int, var versionName: String, var numberOfRun: Long, var firstRunInMillis: Long)

    /**
     * Returns null instead of throwing on text that will not parse, and logs it; callers skip the
     * entry or fall back to a default on null.
     */
    private fun convertToInt(str: String): Int? {
        var result: Int? = null

        try {
            result = str.toInt()
        } catch (exp: Exception) {
            result = null
            _log.logError("UpdateInstalledVersions::convert, str = " + str + ", error: " + exp.message, exp)
        }

        return result
    }

    private fun convertToLong(str: String): Long? {
        var result: Long? = null

        try {
            result = str.toLong()
        } catch (exp: Exception) {
            result = null
            _log.logError("UpdateInstalledVersions::convert, str = " + str + ", error: " + exp.message, exp)
        }

        return result
    }

    /**
     * Record for the running build: code from an integer resource, name from the localized
     * "app_version" string, zero runs, first run now. The !! throws if the resource lookup yields
     * null.
     */
    private fun createNewVersion(): Version {
        return Version(
            AppHelper.getIntegerRes(_context,  AppVersion.DEFAULT_VERSION_CODE.getId())!!,
            _localizer.getString("app_version"),
            0L,
            AppHelper.currentTimeMillis()
        )
    }

    private fun loadVersions() {
        _versions.clear()

        val tmpParams = _preferences.getParam(
            PreferenceParams.Types.INSTALLED_VERSIONS,
            ""
        ) as String?

        if (tmpParams != null && tmpParams.isNotEmpty()) {
            // Legacy format example: "12, 13" splits into "12" and " 13", which are trimmed to 12
            // and 13; each gets the fixed name "3.9.9", zero runs and the current time.
            for (tmpVersion in _regex.split(tmpParams, 0)) {
                var version = convertToInt(tmpVersion.trim())
                if (version != null) {
                    _versions.put(version, Version(
                        version,
                        "3.9.9",
                        0L,
                        AppHelper.currentTimeMillis()
                    ))
                }
            }
        }

        // remove old properties
        val hadLegacyVersions = _preferences.isParam(PreferenceParams.Types.INSTALLED_VERSIONS)
        // The legacy key is removed right after it is read, so this conversion happens only once.
        if (hadLegacyVersions) {
            _preferences.removeParam(PreferenceParams.Types.INSTALLED_VERSIONS)
        }

        val tmpVersionsSet = _preferences.getParam(
            PreferenceParams.Types.INSTALLED_VERSIONS_VERSIONS_SET,
            setOf<String>()
        ) as Set<String>?

        if (tmpVersionsSet != null && tmpVersionsSet.isNotEmpty()) {
            for (value in  tmpVersionsSet) {
                val keyValArray = _regexVersionSplitter.split(value, 0)
                // An entry needs at least four colon-separated parts, and extra parts are ignored.
                // For example "14:4.1:7:1000" gives code 14, name "4.1", 7 runs and time 1000. An
                // unparsable run count becomes 0, and an unparsable time becomes now.
                if (keyValArray.isNotEmpty() && keyValArray.size >= 4) {
                    val version = convertToInt(keyValArray[0])
                    if (version != null) {
                        _versions.put(version, Version(
                            version,
                            keyValArray[1],
                            convertToLong(keyValArray[2]) ?: 0L,
                            convertToLong(keyValArray[3]) ?: AppHelper.currentTimeMillis()
                        ))
                    }
                }
            }
        }
        // The converted entries are saved only when a legacy key existed, so an ordinary load
        // writes nothing.
        if (hadLegacyVersions) {
            saveVersions()
        }
    }

    private fun saveVersions() {
        _preferences.setParam(
            PreferenceParams.Types.INSTALLED_VERSIONS_VERSIONS_SET,
            _versions.values.map {
                "${it.versionCode}:${it.versionName}:${it.numberOfRun}:${it.firstRunInMillis}"
            }.toSet()
        )
    }

    /**
     * Always reloads from preferences, dropping any unsaved in-memory changes. The two try blocks
     * are separate so that a failure with versions still lets the first-run date be written.
     */
    fun updateVersions() {
        try {
            val currentVersionId = AppHelper.getIntegerRes(_context, AppVersion.DEFAULT_VERSION_CODE.getId())!!

            loadVersions()

            if (!_versions.containsKey(currentVersionId)) {
                _versions.put(currentVersionId, createNewVersion())
                saveVersions()
            }
        } catch (exp: Exception) {
            _log.logError("UpdateInstalledVersions::update " + exp.message, exp)
        }

        try {
            // update first run timestamp
            if (!_preferences.isParam(PreferenceParams.Types.FIRST_APP_RUN_DATE)) {
                saveFirstRunDate()
            }
        } catch (exp: Exception) {
            _log.logError("AppPropertiesManager::updateVersions " + exp.message, exp)
        }
    }

    fun getCurrentVersion(): Version {
        val currentVersionId = AppHelper.getIntegerRes(_context, AppVersion.DEFAULT_VERSION_CODE.getId())!!

        if (_versions.isEmpty()) {
            loadVersions()
        }

        var result = _versions.get(currentVersionId)
        if (result == null) {
            result = createNewVersion()
            _versions.put(currentVersionId, result)
            saveVersions()
        }

        return result
    }

    fun getVersions(): List<Version> {
        // The destructured lambda takes component1, which is versionCode. This does not load
        // anything, so it returns an empty list until another method fills _versions.
        return _versions.values.toList().sortedBy { (versionCode) -> versionCode }
    }

    /**
     * On an empty map, updateVersions loads the records and adds the current one, so the increment
     * has a target; the map is saved even if no record matched.
     */
    fun updateNumberOfRuns() {
        if (_versions.isEmpty()) {
            updateVersions()
        }

        val currentVersionId = AppHelper.getIntegerRes(_context, AppVersion.DEFAULT_VERSION_CODE.getId())!!
        val version: Version? = _versions.get(currentVersionId)
        if (version != null) {
            version.numberOfRun += 1L
        }

        saveVersions()
    }

    fun getFirstRunInMillis(): Long {
        if (!_preferences.isParam(PreferenceParams.Types.FIRST_APP_RUN_DATE)) {
            saveFirstRunDate()
        }

        // The key is ensured just above, so the default here is only a fallback; casting through
        // Number accepts a stored Int or Long.
        return (_preferences.getParam(PreferenceParams.Types.FIRST_APP_RUN_DATE, AppHelper.currentTimeMillis()) as Number).toLong()
    }

    fun getNumberOfRuns(): Long {
        if (_versions.isEmpty()) {
            loadVersions()
        }

        var numberOfRuns: Long = 0
        // Sums the runs across every recorded version, not just the current one.
        for (version in _versions.values) {
            numberOfRuns += version.numberOfRun
        }

        return numberOfRuns
    }

    /**
     * The default argument is evaluated at each call, so it records the moment of that call.
     */
    private fun saveFirstRunDate(firstRunDateMillis: Long = AppHelper.currentTimeMillis()) {
        _preferences.setParam(PreferenceParams.Types.FIRST_APP_RUN_DATE, firstRunDateMillis)
    }
}
