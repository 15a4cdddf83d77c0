/*
 * Keeps the backup settings in stored preferences and the path helpers, and converts between those
 * stored values and the properties that callers read and write. The automatic-backup flag is
 * stored as an interval id. The last backup time reads as -1 when none has been stored. The path
 * counts as valid only when a saved path exists and its document URI still has a persisted write
 * permission.
 */
package com.syladex.fc.backup

import android.content.Context
import com.syladex.fc.data.PersistedUriHelper
import com.syladex.fc.data.path.PathHelper
import com.syladex.fc.enums.AutoBackupIntervalType
import com.syladex.fc.preferences.PreferenceParams
import H2.a_2 as Utils
import H2.e_2 as Localizer

class AndroidBackupSettings(
    application: Context,
    localizer: Localizer, // Localization
    preferences: PreferenceParams
): BackupSettings {
    private val _context = application
    private val _preferences = preferences
    private val _localizer = localizer

    /**
     * Only the EVERY_TIME interval reads as true, so any other stored interval reads as false.
     * Setting the flag overwrites whatever interval was stored with EVERY_TIME or NEVER.
     */
    override var backupAutomatically: Boolean
        get() {
            val intervalId = _preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_INTERVAL, AutoBackupIntervalType.NEVER.id)!!
            val interval = AutoBackupIntervalType.getById(intervalId)
            return interval == AutoBackupIntervalType.EVERY_TIME
        }
        set(value) {
            val intervalId = if (value) AutoBackupIntervalType.EVERY_TIME.id else AutoBackupIntervalType.NEVER.id
            _preferences.setParam(PreferenceParams.Types.AUTO_BACKUP_INTERVAL, intervalId)
        }

    override val backupPath: String?
        get() = PathHelper.getSavedExternalBackupPath().path

    /**
     * The isParam check makes -1 the answer for a backup time that was never recorded, so callers
     * can tell "never" apart from a real time in milliseconds.
     */
    override var lastBackupDateInMillis: Long
        get() =
            if (_preferences.isParam(PreferenceParams.Types.LAST_TIME_BACKUP)) {
                val value = _preferences.getParam(
                    PreferenceParams.Types.LAST_TIME_BACKUP,
                    Utils.now()
                )!!
                value.toLong()
            }
            else -1
        set(value) {
            _preferences.setParam(PreferenceParams.Types.LAST_TIME_BACKUP, value)
        }

    override val readableBackupPath: String?
        get() {
            val docUri = PathHelper.getExternalBackupPath() ?: return null
            return PathHelper.getDocumentFileUriReadableName(docUri)
        }

    /**
     * True only when the saved path string is not empty, it resolves to a document URI, and that
     * URI's path is among the persisted write grants. A saved path whose grant was released reads
     * as invalid.
     */
    override val isBackupPathValid: Boolean
        get() {
            val backupPathDto = PathHelper.getSavedExternalBackupPath()
            if (Utils.isNotEmpty(backupPathDto.path)) {
                val docUri = PathHelper.getExternalBackupPath()
                // The inner return leaves the getter with the permission result. The elvis false
                // covers a URI that could not be resolved.
                return docUri?.let {
                    return PersistedUriHelper.hasUriPersistedWritePermission(it)
                } ?: false
            }
            return false
        }
}
