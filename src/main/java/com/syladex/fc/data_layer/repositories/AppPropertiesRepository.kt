/*
 * Tracks installed app versions with their run counts and first-run times, persisting them in
 * PreferenceParams as a string set of colon-joined fields. loadVersions rebuilds the shared
 * _versions map from a legacy comma list and from that set, moving data off the legacy key, and
 * saveVersions writes the map back. updateVersions loads the map and registers the current version
 * code. The run-count members read or change the same map.
 */
package com.syladex.fc.data_layer.repositories

import U2.b_2
import app.util2.Logger as c_2
import U2.g_2

import android.content.Context

import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.PreferenceParams.Types
import com.syladex.fc.updates.enums.AppVersion

class AppPropertiesRepository(
    private val _context: Context,
    private val _localizer: g_2,
    private val _preferences: PreferenceParams,
    private val _log: c_2
) {
    data class Version (
        var versionCode: Int,
        var versionName: String,
        var numberOfRun: Long,
        var firstRunInMillis: Long
    )
    private val _regex: Regex = Regex(",")
    private val _regexVersionSplitter: Regex = Regex(":")
    private val _versions: MutableMap<Int, Version> = mutableMapOf()


    private fun convertToInt(str: String): Int? {
        try {
            return str.toInt()
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::convert, str = $str, error: ${e.message}", e)
            return null
        }
    }

    private fun convertToLong(str: String): Long? {
        try {
            return str.toLong()
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::convert, str = $str, error: ${e.message}", e)
        }
        return null
    }

    private fun createNewVersion(): Version {
        val versionCode: Int = b_2.a.A(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!
        val versionName: String = _localizer.g("app_version")!!
        val items: Version = Version(
            versionCode = versionCode,
            versionName = versionName,
            numberOfRun = 0,
            firstRunInMillis = b_2.a.y()
        )
        return items
    }

    private fun loadVersions() {
        _versions.clear()

        val installedVersion: String? = _preferences.getParam(Types.INSTALLED_VERSIONS, "")
        if (installedVersion != null && installedVersion.isNotEmpty()) {
            _regex.split(installedVersion).forEach { str ->
                val versionCode: Int? = convertToInt(str.trim())
                if (versionCode != null) {
                    _versions[versionCode] = Version(
                        versionCode = versionCode,
                        versionName = "3.9.9",
                        numberOfRun = 0,
                        firstRunInMillis = b_2.a.y()
                    )
                }
            }
        }

        //если были сохранены предыдущие версии, то удалить
        val hadLegacyVersions: Boolean = _preferences.isParam(Types.INSTALLED_VERSIONS)
        if (hadLegacyVersions)
            _preferences.removeParam(Types.INSTALLED_VERSIONS)

        // Each line must split on colons into at least four parts: code, name, run count and
        // first-run millis. An unparsable count falls back to 0, and an unparsable time falls back
        // to b_2.a.y().
        val versionsSet: Set<String>? = _preferences.getParam(Types.INSTALLED_VERSIONS_VERSIONS_SET, emptySet<String>())
        if (versionsSet != null && versionsSet.isNotEmpty()) {
            versionsSet.forEach { line: String ->
                val parts: List<String> = _regexVersionSplitter.split(line)
                if (parts.isNotEmpty() && parts.size >= 4) {
                    val versionCode: Int? = convertToInt(parts[0])
                    if (versionCode != null) {
                        _versions[versionCode] = Version(
                            versionCode = versionCode,
                            versionName = parts[1],
                            numberOfRun = convertToLong(parts[2]) ?: 0L,
                            firstRunInMillis = convertToLong(parts[3]) ?: b_2.a.y()
                        )
                    }
                }
            }
        }

        // Runs only after a migration: it rewrites the merged map under the new key, so the legacy
        // codes survive the removal above.
        if (hadLegacyVersions)
            saveVersions()
    }

    private fun saveFirstRunDate(firstRunInMillis: Long = b_2.a.y()) {
        _preferences.setParam(Types.FIRST_APP_RUN_DATE, firstRunInMillis)
    }

    /**
     * Serializes each entry as code:name:runs:firstRun. For example, code 120, name 4.1, 5 runs
     * and first run 1000 give 120:4.1:5:1000.
     */
    private fun saveVersions() {
        val set: Set<String> = _versions.values
            .map { v -> "${v.versionCode}:${v.versionName}:${v.numberOfRun}:${v.firstRunInMillis}" }
            .toSet()
        _preferences.setParam(Types.INSTALLED_VERSIONS_VERSIONS_SET, set)
    }

    /**
     * Does not load stored versions itself. If the map was not filled first, a missing current
     * code creates a new entry, and saveVersions then replaces the stored set with the map as it
     * stands.
     */
    val currentVersion: AppPropertiesRepository.Version
        get() = b_2.a.A(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!.toInt().let { versionCode: Int ->
            _versions.getOrElse(
                key = versionCode,
                defaultValue = {
                    createNewVersion()
                        .apply {
                            _versions[versionCode] = this
                            saveVersions()
                        }
                }
            )
        }

    /**
     * On first access, writes b_2.a.y() as the first-run date, so later reads return that stored
     * value.
     */
    val firstRunInMillis: Long
        get() {
            if (!_preferences.isParam(Types.FIRST_APP_RUN_DATE))
                saveFirstRunDate()
            return _preferences.getParam(Types.FIRST_APP_RUN_DATE, b_2.a.y())
        }

    /**
     * Sums run counts over all versions, loading them first if the map is empty; versions with 3
     * and 2 runs give 5.
     */
    val numberOfRuns: Long
        get() {
            if (_versions.isEmpty())
                loadVersions()
            return _versions
                .map { it.value.numberOfRun }
                .sum()
        }

    val versions: List<Version>
        get() = _versions.values
            .toList()
            .sortedBy { it.versionCode }

    /**
     * Loads and registers the current version when the map is empty. If that failed and the code
     * is still absent, the increment is skipped but the set is still saved.
     */
    fun updateNumberOfRuns() {
        if (_versions.isEmpty())
            updateVersions()
        val versionCode: Int = b_2.a.A(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!.toInt()
        _versions[versionCode]?.apply { this.numberOfRun += 1 }
        saveVersions()
    }


    /**
     * The two try blocks are separate, so the first-run date is still recorded when version
     * handling throws, for example on a null version code.
     */
    fun updateVersions() {
        try {
            val versionCode: Int = b_2.a.A(_context, AppVersion.DEFAULT_VERSION_CODE.id)!!.toInt()
            loadVersions()
            if (!_versions.containsKey(versionCode)) {
                _versions.getOrPut(key = versionCode, defaultValue = ::createNewVersion)
                saveVersions()
            }
        } catch (e: Exception) {
            _log.error("UpdateInstalledVersions::update ${e.message}", e)
        }

        try {
            if (!_preferences.isParam(Types.FIRST_APP_RUN_DATE))
                saveFirstRunDate()
        } catch (e: Exception) {
            _log.error("AppPropertiesManager::updateVersions ${e.message}", e)
        }
    }

}
